package com.apptimize;

/** The SDK settings (upload interval, allowed event types, ...) of the applied config; DataSyncManager's pipeline applies them. */
public class ConfigSource {
    private volatile RemoteConfig2 settings;

    public ConfigSource(RemoteConfig2 initial) {
        this.settings = initial;
    }

    public RemoteConfig2 getSettings() {
        return settings;
    }

    void apply(RemoteConfig2 settings) {
        if (settings != null) {
            this.settings = settings;
        }
    }
}
