/*
 * Contract that exposes a config source and SDK settings, plus a reset operation.
 */
package com.apptimize;

public interface ConfigProvider {
    ConfigSource getSource();

    SdkSettings getSettings();

    void reset();
}
