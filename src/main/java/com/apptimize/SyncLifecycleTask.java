/*
 * Walks a ProviderList one provider at a time. Each provider syncs the target and gets, as its
 * continuation, a new task for the remaining providers, so the next provider starts only when the
 * previous one runs that continuation.
 */
package com.apptimize;

final class SyncLifecycleTask extends ApptimizeTask
{

    final ApptimizeTask completionCallback;
    final ProviderList providers;
    final Target metaData;


    SyncLifecycleTask(final ProviderList providers, final ApptimizeTask completionCallback, final Target metaData)
    {
        this.providers = providers;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }


    @Override
    public void run()
    {
        // An exhausted list runs the completion callback, and when RuntimeFlags.level is 0 the
        // chain stops there.
        if (providers == null)
        {
            // No more providers left, stop here.
            completionCallback.run();
            if (RuntimeFlags.level == 0)
            {
                return;
            }
        }

        ((Lifecycle) providers.first()).sync(metaData, DataSyncManager.newSyncTask(metaData, providers.rest(), completionCallback));
    }
}
