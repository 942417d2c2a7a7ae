package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter
    implements LifecycleListener
{
    final CommandChannel commandChannel;

    private ActivityLifecycleAdapter(CommandChannel commandChannel)
    {
        this.commandChannel = commandChannel;
    }

    @Override
    public void onForeground()
    {
        commandChannel.setSuspended(true);
    }

    @Override
    public void onBackground(Activity activity)
    {
        commandChannel.setSuspended(false);
    }

    @Override
    public void onResumed(Activity activity)
    {
        onBackground(activity);
    }
}
