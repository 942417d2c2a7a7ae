package com.apptimize;

/** The config source's step before a config is applied: logs the config's sequence against the settings in force, then goes on. */
class ConfigLifecycle implements Lifecycle {
    private static final String TAG = ConfigLifecycle.class.getSimpleName();
    private final ConfigSource source;

    ConfigLifecycle(ConfigSource source) {
        this.source = source;
    }

    @Override
    public void sync(Target target, ApptimizeTask next) {
        loadLocal(target, next);
    }

    @Override
    public void loadLocal(Target target, ApptimizeTask next) {
        Logger.debugTagged(TAG, target.getSequence() + " " + source.getSettings().getHash());
        next.run();
    }
}
