package com.apptimize;

/** The account's sampling options: whether sampling is on, and whether the on-device override is forced. */
public class AccountOptions {
    private final boolean samplingEnabled;
    private final boolean samplingForced;

    public AccountOptions(boolean samplingEnabled, boolean samplingForced) {
        this.samplingEnabled = samplingEnabled;
        this.samplingForced = samplingForced;
    }

    public boolean isSamplingEnabled() {
        return samplingEnabled;
    }

    public boolean isSamplingForced() {
        return samplingForced;
    }
}
