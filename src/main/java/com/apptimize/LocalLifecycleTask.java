package com.apptimize;

/**
 * Hands the metadata to the first provider in the list, continuing with the rest of the list,
 * or runs the completion callback when no providers are left.
 */
final class LocalLifecycleTask extends ApptimizeTask
{

    final ApptimizeTask completionCallback;
    final ProviderList providers;
    final Target metaData;


    LocalLifecycleTask(final ProviderList providers, final ApptimizeTask completionCallback, final Target metaData)
    {
        this.providers = providers;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }


    @Override
    public void run()
    {
        if (this.providers == null)
        {
            // No more providers left, stop here.
            completionCallback.run();
            if (RuntimeFlags.level == 0)
            {
                return;
            }
        }

        ((Lifecycle) providers.first()).loadLocal(metaData, DataSyncManager.localTask(metaData, providers.rest(), completionCallback));
    }
}
