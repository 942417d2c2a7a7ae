package com.apptimize;

/** A write to the key/value store: put and remove, commit(), then close() (close without commit discards). */
interface StorageWriter {
    void put(String key, String value);

    void remove(String key);

    void commit();

    void close();
}
