package com.apptimize;

/** Refreshes every tracker against the rule table; forced when the screen changed, which the open session then sees too. */
class ViewRefreshTask extends ApptimizeTask {
    private final ViewManager owner;
    private final boolean force;

    ViewRefreshTask(ViewManager owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        for (Tracker tracker : owner.getAllTrackers()) {
            tracker.refresh(owner.idGenerator);
        }
        if (force) {
            owner.flushSession();
        }
    }
}
