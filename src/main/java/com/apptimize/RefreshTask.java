/*
 * Task that passes a RefreshAction wrapping itself to TaskRunner under the DataSyncManager tag, so
 * the refresh runs through that runner.
 */
package com.apptimize;

class RefreshTask extends ApptimizeTask
{
    final DataSyncManager owner;


    RefreshTask(final DataSyncManager owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void run()
    {
        TaskRunner.run(DataSyncManager.TAG, new RefreshAction(this));
    }
}
