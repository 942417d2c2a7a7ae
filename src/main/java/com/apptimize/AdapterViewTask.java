/*
 * Task that, when run, asks the view node it was built with to update itself; the adapter node
 * passed alongside is only stored.
 */
package com.apptimize;

class AdapterViewTask extends ApptimizeTask
{
    final ViewNode adapterViewNode;
    final AdapterNode owner;


    AdapterViewTask(final AdapterNode owner, final ViewNode adapterViewNode)
    {
        super();
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }


    @Override
    public void run()
    {
        this.adapterViewNode.update();
    }
}
