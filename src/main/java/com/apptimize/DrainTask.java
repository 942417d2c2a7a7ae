/*
 * Holds an ActivityTaskQueue and the activity it expects. When run, it passes itself to an
 * AttachActivityAction through TaskRunner under the queue's class name.
 */
package com.apptimize;

import android.app.Activity;

class DrainTask extends ApptimizeTask
{

    final ActivityTaskQueue owner;
    final Activity expectedActivity;


    DrainTask(final ActivityTaskQueue owner, final Activity expectedActivity)
    {
        this.owner = owner;
        this.expectedActivity = expectedActivity;
    }


    @Override
    public void run()
    {
        TaskRunner.run(ActivityTaskQueue.className, new AttachActivityAction(this));
    }
}
