package com.apptimize;

import java.util.List;

/**
 * Refreshes every tracker against the rule table; forced when the screen changed, which the open session then sees too.
 * Unforced, it also puts the view changes of the variants that the current state enrolls into the table, once their images are loaded.
 */
class ViewRefreshTask extends ApptimizeTask {
    private final ViewManager owner;
    private final boolean force;

    ViewRefreshTask(ViewManager owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        Snapshot state = force ? null : owner.experimentManager.getState();
        if (state != null) {
            List<Change> changes = state.getEnrolledChanges();
            owner.imageLoader.load(changes, new StyleApplyTask(owner, owner.viewSnapshot.getCycleId(), changes));
        }
        for (Tracker tracker : owner.getAllTrackers()) {
            tracker.refresh(owner.viewSnapshot);
        }
        if (force) {
            owner.flushSession();
        }
    }
}
