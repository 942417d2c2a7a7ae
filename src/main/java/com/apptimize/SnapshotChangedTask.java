/*
 * Holds the snapshots from before and after a change, with the change's type, and when run passes
 * itself to a DispatchSnapshotAction through TaskRunner under the data sync tag.
 */
package com.apptimize;

class SnapshotChangedTask extends ApptimizeTask
{
    final Snapshot from;
    final ChangeType changeType;
    final Snapshot to;
    final DataSyncManager owner;


    SnapshotChangedTask(final DataSyncManager owner, final Snapshot from, final Snapshot to, final ChangeType changeType)
    {
        super();
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.changeType = changeType;
    }


    @Override
    public void run()
    {
        TaskRunner.run(DataSyncManager.TAG, new DispatchSnapshotAction(this));
    }
}
