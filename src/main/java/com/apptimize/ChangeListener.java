package com.apptimize;

/** Told by DataSyncManager (on the PRIMARY lane) when its snapshot or its event batch changes. */
interface ChangeListener {
    void onSnapshotChanged(Snapshot from, Snapshot to, ChangeType type);

    void onEventsChanged(EventBatch events);
}
