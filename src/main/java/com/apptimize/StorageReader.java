package com.apptimize;

/** A consistent read of the key/value store: read any number of keys, finish(), then close(). */
interface StorageReader {
    String read(String key);

    void finish();

    void close();
}
