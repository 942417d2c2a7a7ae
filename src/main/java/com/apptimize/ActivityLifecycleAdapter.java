/*
 * Maps app lifecycle callbacks onto the command channel: going to the background suspends it, and
 * returning to the foreground resumes it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter
    implements AppStateListener
{
    final CommandChannel commandChannel;

    ActivityLifecycleAdapter(CommandChannel commandChannel)
    {
        this.commandChannel = commandChannel;
    }

    @Override
    public void onBackgrounded()
    {
        commandChannel.setSuspended(true);
    }

    @Override
    public void onForegrounded(Activity activity)
    {
        commandChannel.setSuspended(false);
    }

    @Override
    public void onLaunched(Activity activity)
    {
        // A launch is handled the same way as a return to the foreground.
        onForegrounded(activity);
    }
}
