/*
 * Task that applies a pending update through DataSyncManager.merge unless a newer update from the
 * same device has already been applied. When it does apply the update, it first records it as the
 * current state. It then merges the config, events and experiment ids into the snapshot, tagged
 * with this task's sequence number. Last, it runs the completion callback if one was given.
 */
package com.apptimize;

import java.util.Set;

class PipelineTask extends ApptimizeTask
{
    final int sequenceNumber;
    final UpdateRecord record;
    final ExperimentConfig config;
    final EventBatch events;
    final Set experimentIds;
    final boolean matchingVariantsOnly;
    final ConfigSnapshot snapshot;
    final ApptimizeTask completionCallback;
    final DataSyncManager owner;


    PipelineTask(final DataSyncManager owner, final int sequenceNumber, final UpdateRecord record, final ExperimentConfig config, final EventBatch events, final Set experimentIds, final boolean matchingVariantsOnly, final ConfigSnapshot snapshot, final ApptimizeTask completionCallback)
    {
        super();
        this.owner = owner;
        this.sequenceNumber = sequenceNumber;
        this.record = record;
        this.config = config;
        this.events = events;
        this.experimentIds = experimentIds;
        this.matchingVariantsOnly = matchingVariantsOnly;
        this.snapshot = snapshot;
        this.completionCallback = completionCallback;
    }


    @Override
    public void run()
    {
        final UpdateRecord current = this.owner.getCurrentUpdate();
        // The update applies when there is no current update, when the current sequence is not
        // above this one (equal also applies, so 5 against 5 merges again), or when the current
        // update has no device id or one that differs from this device's.
        if (current == null || current.getTarget().getSequence() <= this.sequenceNumber || current.getDeviceId() == null || !DeviceIds.current().equals(current.getDeviceId())) {
            this.owner.currentState.setRecord(this.record);
            DataSyncManager.merge(this.owner, this.config, this.events, this.record, this.experimentIds, this.matchingVariantsOnly, this.snapshot.withVersion(this.sequenceNumber));
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
