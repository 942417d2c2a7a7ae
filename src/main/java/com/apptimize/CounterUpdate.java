package com.apptimize;

/** Collects, during a config walk, the tracker settings of the features enabled for this user; build() gives the first one, or the defaults. */
class CounterUpdate {
    private RemoteConfig2 settings;

    static CounterUpdate create() {
        return new CounterUpdate();
    }

    void accept(RemoteConfig2 tracker) {
        if (settings == null && tracker != null) {
            settings = tracker;
        }
    }

    RemoteConfig2 build() {
        return settings != null ? settings : RemoteConfig2.DEFAULTS;
    }
}
