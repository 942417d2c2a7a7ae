/*
 * Adapts Android's Application.ActivityLifecycleCallbacks to ActivityLifecycleObserver. Each of
 * the seven callbacks loops over tracker.listeners in iteration order and calls the observer
 * method of the same name with the activity as the only argument.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Forwards the Application's activity callbacks, without the Bundle, to the tracker's listeners.
final class TrackerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * tracker.listeners is read afresh on every callback, so forwarding follows whatever that
     * field holds when the event arrives.
     */
    private final ActivityTracker tracker;

    TrackerLifecycleCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Because savedInstanceState is dropped, observers can't tell a fresh create from a
        // re-create through this path.
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The outState Bundle is not passed on, so observers can't add saved state through this
        // callback.
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivitySaveInstanceState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleObserver l : tracker.listeners) l.onActivityDestroyed(activity);
    }
}
