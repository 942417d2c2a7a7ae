package com.apptimize;

/** The SDK settings (upload interval, allowed event types, ...) of the applied config; DataSyncManager's pipeline applies them. */
public class ConfigSource {
    private volatile SdkSettings settings;

    public ConfigSource(SdkSettings initial) {
        this.settings = initial;
    }

    public SdkSettings getSettings() {
        return settings;
    }

    void apply(SdkSettings settings) {
        if (settings != null) {
            this.settings = settings;
        }
    }
}
