/*
 * Backend whose flush and close do nothing; PreferenceStore uses it until file storage is chosen.
 */
package com.apptimize;

public class NoOpStorageBackend extends StorageBackend {
    @Override
    public void flush() {}
    @Override
    public void close() {};
}
