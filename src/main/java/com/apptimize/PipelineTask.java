package com.apptimize;

import java.util.Set;

class PipelineTask extends ApptimizeTask
{
    final int sequenceNumber;
    final UpdateRecord newMetaMetaData;
    final ExperimentConfig newMetaData;
    final EventBatch previousResultsV3;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final ConfigSnapshot filterState;
    final ApptimizeTask completionCallback;
    final DataSyncManager owner;


    PipelineTask(final DataSyncManager owner, final int sequenceNumber, final UpdateRecord newMetaMetaData, final ExperimentConfig newMetaData, final EventBatch previousResultsV3, final Set variantsForced, final boolean variantsForcedShowHotfixes, final ConfigSnapshot filterState, final ApptimizeTask completionCallback)
    {
        super();
        this.owner = owner;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }


    @Override
    public void run()
    {
        final UpdateRecord current = this.owner.getCurrentUpdate();
        if (current == null || current.getTarget().getSequence() <= this.sequenceNumber || current.getDeviceId() == null || !DeviceIds.current().equals(current.getDeviceId())) {
            this.owner.currentState.setRecord(this.newMetaMetaData);
            DataSyncManager.access$500(this.owner, this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withVersion(this.sequenceNumber));
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
