package com.apptimize;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows the activities: the resumed one is attached and tracked, a paused one leaves the screen, a stopped one is detached;
 * the tracked nodes of a resumed or paused activity are told so.
 */
class EmitterListener implements ActivityLifecycleObserver {
    private final ViewManager owner;

    EmitterListener(ViewManager owner, ViewManagerTag tag) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.onActivityCreated(activity);
        for (Node node : trackedNodes(activity)) {
            ((Tracked) node).onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        owner.onActivityPaused(activity);
        for (Node node : trackedNodes(activity)) {
            ((Tracked) node).onPause();
        }
    }

    private Set<Node> trackedNodes(Activity activity) {
        Set<Node> nodes = new HashSet<Node>();
        Tracker tracker = owner.activityCache.getValue(activity);
        if (tracker != null) {
            tracker.collectNodes(nodes);
        }
        return nodes;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        owner.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
