package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/** Runs SDK tasks on the main thread, later, each guarded and labelled. */
class UiHandler extends Handler {
    static final String TAG = UiHandler.class.getSimpleName();

    UiHandler() {
        super(Looper.getMainLooper());
    }

    void runLater(ApptimizeTask task, long delayMs) {
        postDelayed(new UiDispatchTask(this, task), delayMs);
    }
}
