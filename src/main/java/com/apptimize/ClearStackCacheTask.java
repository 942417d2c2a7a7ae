package com.apptimize;

class ClearStackCacheTask extends ApptimizeTask
{
    final CallStackInspector owner;


    ClearStackCacheTask(final CallStackInspector owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void run()
    {
        synchronized (this) {
            owner.threadStackCache = null;
        }
    }
}
