/*
 * Forwards each activity this callback receives to the lifecycle handler's monitor, treating it as
 * a start.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbackProxy extends ActivityCallback {
    final ActivityLifecycleHandler handler;

    ActivityCallbackProxy(ActivityLifecycleHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onActivity(Activity activity) {
        handler.monitor.handleStart(activity);
    }
}
