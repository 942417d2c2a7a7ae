package com.apptimize;

/** Re-syncs all trackers with their views and the rules, on the UI thread. */
class SyncTask extends ApptimizeTask {
    private final ViewManager owner;

    SyncTask(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.forceRefresh();
    }
}
