package com.apptimize;

/** Walk state: the experiment (RemoteConfig) whose subtree is being walked, or null outside any. */
class QueueFilter extends TypedStack<RemoteConfig, RemoteConfig> {
    QueueFilter() {
        super(RemoteConfig.class, null);
    }

    @Override
    protected RemoteConfig evaluate(RemoteConfig experiment) {
        return experiment;
    }
}
