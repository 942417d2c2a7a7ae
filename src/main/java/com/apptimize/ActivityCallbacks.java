/*
 * Forwards activity lifecycle events to an ActivityMonitor. Creation registers the activity
 * through trackActivity, and start dispatches an ActivityEvent flagged true. Resume, pause, stop,
 * save-state and destroy are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityLifecycleObserver {
    final ActivityMonitor owner;

    private ActivityCallbacks(ActivityMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        owner.trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.dispatch(new ActivityEvent(activity, true));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // do nothing
    }

    /**
     * This is the package-visible constructor; the tag is not kept, and only the owner is stored
     * through the private constructor.
     */
    ActivityCallbacks(ActivityMonitor owner, ActivityMonitorTag tag) {
        this(owner);
    }
}
