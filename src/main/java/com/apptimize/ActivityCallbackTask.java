/*
 * Runs a queued ActivityCallback against the activity it was created with. When a tracer is
 * installed, the call is wrapped in the tracer's enter and exit.
 */
package com.apptimize;

import android.app.Activity;

// Runs a queued ActivityCallback with the activity it was drained for.
final class ActivityCallbackTask extends ApptimizeTask {
    private final ActivityCallback callback;
    private final Activity activity;

    ActivityCallbackTask(ActivityTaskQueue owner, ActivityCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (IdGenerator.tracer != null) {
                IdGenerator.tracer.enter(callback);
            }
            callback.run(activity);
        } finally {
            if (IdGenerator.tracer != null) {
                IdGenerator.tracer.exit();
            }
        }
    }
}
