package com.apptimize;

class SnapshotChangedTask extends ApptimizeTask
{
    final Snapshot from;
    final ChangeType onOtherProcess;
    final Snapshot to;
    final DataSyncManager owner;


    SnapshotChangedTask(final DataSyncManager owner, final Snapshot from, final Snapshot to, final ChangeType onOtherProcess)
    {
        super();
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }


    @Override
    public void run()
    {
        TaskRunner.run(DataSyncManager.TAG, new DispatchSnapshotAction(this));
    }
}
