/*
 * Packs every argument of DataSyncManager.applyPending into a task. When run, the task makes that
 * call and then runs the follow-up task directly on the same thread.
 */
package com.apptimize;

import java.util.Set;

/** After the providers loaded a stored config locally: applies it (unless a newer one is current), then runs the follow-up task. */
class PendingApplyTask extends ApptimizeTask {
    private final DataSyncManager owner;
    private final Target target;
    private final EventBatch events;
    private final UpdateRecord record;
    private final Set<Long> experimentIds;
    private final boolean matchingVariantsOnly;
    private final ConfigSnapshot snapshot;
    private final ApptimizeTask followUp;

    PendingApplyTask(DataSyncManager owner, Target target, EventBatch events, UpdateRecord record, Set<Long> experimentIds,
                     boolean matchingVariantsOnly, ConfigSnapshot snapshot, ApptimizeTask followUp) {
        this.owner = owner;
        this.target = target;
        this.events = events;
        this.record = record;
        this.experimentIds = experimentIds;
        this.matchingVariantsOnly = matchingVariantsOnly;
        this.snapshot = snapshot;
        this.followUp = followUp;
    }

    @Override
    public void run() {
        // The apply runs before the follow-up; if applyPending throws, the follow-up does not run.
        DataSyncManager.applyPending(owner, target, events, record, experimentIds, matchingVariantsOnly, snapshot);
        // followUp may be null, in which case the task ends after the apply.
        if (followUp != null) {
            followUp.run();
        }
    }
}
