package com.apptimize;

/** Loads and saves MetricsTracker's last uploaded version through SettingsStore. */
class VersionSettingHandler implements Setting<Long> {
    private final MetricsTracker tracker;

    VersionSettingHandler(MetricsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String name() {
        return VersionSettingHandler.class.getSimpleName();
    }

    @Override
    public Long get() {
        synchronized (tracker) {
            return tracker.lastVersion;
        }
    }

    @Override
    public void set(Long value) {
        synchronized (tracker) {
            tracker.lastVersion = value == null ? -1L : value;
        }
    }

    /** No version was uploaded yet (-1): nothing to store. */
    @Override
    public boolean isCleared() {
        synchronized (tracker) {
            return tracker.lastVersion < 0;
        }
    }
}
