/*
 * Task that runs the runnable held by its UiDispatchTask owner, on whichever thread executes this
 * task.
 */
package com.apptimize;

class UiRunnableTask extends ApptimizeTask
{
    final UiDispatchTask owner;


    UiRunnableTask(final UiDispatchTask owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void run()
    {
        this.owner.runnable.run();
    }
}
