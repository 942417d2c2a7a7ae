package com.apptimize;

/** Runs after DataSyncManager applied a state update: syncs ExperimentManager with it, then runs the follow-up task. */
class UpdateCallback extends ApptimizeTask {
    final ExperimentManager owner;
    final EventBatch originalState;
    final ApptimizeTask task;

    UpdateCallback(ExperimentManager owner, EventBatch originalState, ApptimizeTask task) {
        this.owner = owner;
        this.originalState = originalState;
        this.task = task;
    }

    @Override
    public void run() {
        owner.syncState(originalState);
        if (task != null) {
            task.run();
        }
    }
}
