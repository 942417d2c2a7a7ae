package com.apptimize;

// The body posted to a View: runs the task through the queue's runGuarded on the UI thread.
final class GuardedUiTask extends ApptimizeTask {
    private final ActivityTaskQueue owner;
    private final ApptimizeTask task;

    GuardedUiTask(ActivityTaskQueue owner, ApptimizeTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        owner.runGuarded(task);
    }
}
