/*
 * Runs for an activity when a new window root view appears. If the activity is tracked, it gets
 * the tracker for that root, queues the root's bindings through the experiment manager, and then
 * attaches listeners to the view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Tracks a window root view that appeared (a dialog or popup) over the current activity. */
class ViewChangedTask extends ActivityCallback {
    private final ViewManager owner;
    private final ViewRef ref;
    private final View view;

    ViewChangedTask(ViewManager owner, ViewRef ref, View view) {
        this.owner = owner;
        this.ref = ref;
        this.view = view;
    }

    @Override
    public void onActivity(Activity activity) {
        if (activity == null || !owner.shouldTrack(activity)) {
            return;
        }
        Tracker tracker = owner.getViewTracker(activity, ref, view);
        owner.experimentManager.enqueueRecords(owner.getViewBindings(activity, ref));
        owner.attachListeners(tracker, view);
    }
}
