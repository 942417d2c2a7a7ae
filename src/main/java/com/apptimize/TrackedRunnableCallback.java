/*
 * Runs a queued task when an activity callback fires, wrapped in begin and end calls on the global
 * IdGenerator tracker when one is set.
 */
package com.apptimize;

import android.app.Activity;

class TrackedRunnableCallback extends ActivityCallback {
    final ApptimizeTask runnable;
    final ActivityTaskQueue queue;

    TrackedRunnableCallback(ActivityTaskQueue queue, ApptimizeTask runnable) {
        super();
        this.queue = queue;
        this.runnable = runnable;
    }

    @Override
    public void onActivity(Activity activity) {
        try {
            if (IdGenerator.tracker != null) {
                IdGenerator.tracker.begin(runnable);
            }
            runnable.run();
        } finally {
            if (IdGenerator.tracker != null) {
                IdGenerator.tracker.end();
            }
        }
    }
}
