package com.apptimize;

import android.app.Activity;

// Replays created, started and resumed for the activity that was already running when the tracker began.
final class CurrentActivityTask extends ApptimizeTask {
    private final TrackerLifecycleCallbacks callbacks;
    private final Activity activity;

    CurrentActivityTask(ActivityTracker tracker, TrackerLifecycleCallbacks callbacks, Activity activity) {
        this.callbacks = callbacks;
        this.activity = activity;
    }

    @Override
    public void run() {
        callbacks.onActivityCreated(activity, null);
        callbacks.onActivityStarted(activity);
        callbacks.onActivityResumed(activity);
    }
}
