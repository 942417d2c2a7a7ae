/*
 * flush opens the file read-write and blocks until it holds an exclusive lock on the whole file;
 * close releases that lock and closes the handle. Both methods synchronize on the instance, and
 * the lock is held from flush until close.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/** A cross-process guard on a lock file: flush() takes the file lock and close() releases it. */
class FileStorage extends StorageBackend {
    private final File file;
    private RandomAccessFile handle;
    private FileLock lock;

    FileStorage(File file) {
        this.file = file;
    }

    @Override
    public synchronized void flush() {
        try {
            handle = new RandomAccessFile(file, "rw");
            lock = handle.getChannel().lock();
        } catch (IOException e) {
            Logger.errorWithThrowable(logTag, file.getPath(), e);
            // On failure, whatever was already opened is released so both fields are null again.
            closeQuietly();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        try {
            if (lock != null) {
                lock.release();
            }
        } finally {
            lock = null;
            if (handle != null) {
                handle.close();
                handle = null;
            }
        }
    }

    private void closeQuietly() {
        try {
            // This runs only on flush's error path, where a second IOException from close is
            // dropped so that flush itself never throws.
            close();
        } catch (IOException ignored) {
        }
    }
}
