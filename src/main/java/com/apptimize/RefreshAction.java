package com.apptimize;

/** Another process changed the stored state: re-reads the current state slot. */
class RefreshAction extends ApptimizeTask {
    private final RefreshTask task;

    RefreshAction(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DataSyncManager manager = task.owner;
        synchronized (manager) {
            manager.currentState.refresh();
        }
    }
}
