package com.apptimize;

public interface ConfigProvider {
    ConfigSource getSource();

    SettingsState getSettings();

    void reset();
}
