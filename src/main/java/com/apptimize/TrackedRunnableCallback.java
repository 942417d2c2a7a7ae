package com.apptimize;

import android.app.Activity;

class TrackedRunnableCallback extends ActivityCallback {
    final ApptimizeTask runnable;
    final ActivityTaskQueue this$0;

    TrackedRunnableCallback(ActivityTaskQueue this$0, ApptimizeTask runnable) {
        super();
        this.this$0 = this$0;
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
