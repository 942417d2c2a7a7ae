package com.apptimize;

import android.app.Activity;

/** Tracks the current activity: its tracker, its appearance in the session log and, the first time, its window's listeners. */
class ActivityCreatedTask extends ActivityCallback {
    private final ViewManager owner;

    ActivityCreatedTask(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        if (activity == null || !owner.shouldTrack(activity)) {
            return;
        }
        boolean fresh = owner.activityCache.getValue(activity) == null;
        Tracker tracker = owner.getActivityTracker(activity);
        owner.experimentManager.enqueueRecords(owner.getActivityBindings(activity));
        if (fresh) {
            owner.attachListeners(tracker, activity.getWindow().getDecorView());
        } else {
            tracker.refresh(owner.viewSnapshot);
        }
    }
}
