/*
 * Backend whose flush runs before, and close after, every PreferenceStore operation.
 */
package com.apptimize;

import java.io.IOException;

public abstract class StorageBackend {
    static final String logTag = StorageBackend.class.getSimpleName();

    public abstract void flush();

    public abstract void close() throws IOException;

}
