package com.apptimize;

// Puts one cycle's pushed changes (their images are loaded) into the view-rule table, then refreshes the trackers.
class StyleApplyAction extends ApptimizeTask {
    private final StyleApplyTask task;

    StyleApplyAction(StyleApplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.viewManager.viewSnapshot.apply(task.changes, task.cycleId);
        task.viewManager.syncLater();
    }
}
