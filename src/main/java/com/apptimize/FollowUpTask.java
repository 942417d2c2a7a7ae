package com.apptimize;

/** Runs a DataSyncManager caller's follow-up task, if it gave one (after the providers loaded a non-experiment state). */
class FollowUpTask extends ApptimizeTask {
    private final ApptimizeTask followUp;

    FollowUpTask(DataSyncManager owner, ApptimizeTask followUp) {
        this.followUp = followUp;
    }

    @Override
    public void run() {
        if (followUp != null) {
            followUp.run();
        }
    }
}
