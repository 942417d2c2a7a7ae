package com.apptimize;

/** Collects, during a config walk, the tracker settings of the features enabled for this user; build() gives the first one, or the defaults. */
class CounterUpdate {
    private SdkSettings settings;

    static CounterUpdate create() {
        return new CounterUpdate();
    }

    void accept(SdkSettings tracker) {
        if (settings == null && tracker != null) {
            settings = tracker;
        }
    }

    SdkSettings build() {
        return settings != null ? settings : SdkSettings.DEFAULTS;
    }
}
