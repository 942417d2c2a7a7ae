package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements AppStateListener {
    final ExperimentManager owner;

    ActivityLifecycleListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBackgrounded() {
        if (owner.shutdown) return;
        owner.eventRecorder.onBackground();
        owner.eventSink.flush();
        ExperimentManager.access$1500(owner, -1);
    }

    @Override
    public void onForegrounded(Activity activity) {
        if (owner.shutdown) return;
        owner.eventRecorder.onForeground();

        if (!owner.trackingEnabled || ProcessNames.matches(activity)) {
            owner.refreshState();
        }

        ExperimentManager.access$1500(owner, 1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (owner.shutdown) return;
        owner.eventRecorder.onForeground();
        ExperimentManager.access$1500(owner, 1);
    }
}
