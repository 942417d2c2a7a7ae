package com.apptimize;

public interface ConfigProvider {
    ConfigSource getSource();

    RemoteConfig2 getSettings();

    void reset();
}
