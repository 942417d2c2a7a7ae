package com.apptimize;

/** ExperimentManager's listener on DataSyncManager: tells the app of enrollment changes and takes in each new event batch. */
class StoreListener implements ChangeListener {
    final ExperimentManager owner;
    // the sequence of the config whose events were last taken in
    private Integer lastSequence;

    StoreListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSnapshotChanged(Snapshot from, Snapshot to, ChangeType type) {
        owner.mergeStates(from, to);
    }

    /** The pipeline produced a new event batch: a batch of another config than the last one counts as a config update. */
    @Override
    public void onEventsChanged(EventBatch events) {
        UpdateRecord current = owner.getCurrentState();
        Integer sequence = current == null || current.getTarget() == null ? null : current.getTarget().getSequence();
        boolean configsUpdated = sequence == null || !sequence.equals(lastSequence);
        lastSequence = sequence;
        owner.onConfigUpdated(configsUpdated, events);
    }
}
