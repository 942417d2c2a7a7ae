/*
 * The adapter that AppStateMonitor's constructor registers on the ActivityMonitor. It forwards
 * only starts and stops to handleStart and handleStop, which keep the count of started activities.
 */
package com.apptimize;

import android.app.Activity;

// AppStateMonitor's activity listener: passes the starts and stops on to it.
final class ActivityLifecycleHandler implements ActivityLifecycleObserver {
    final AppStateMonitor monitor;

    ActivityLifecycleHandler(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        monitor.handleStart(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        monitor.handleStop(activity);
    }

    /**
     * The remaining lifecycle callbacks do nothing, because only starts and stops change the
     * foreground count.
     */
    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
