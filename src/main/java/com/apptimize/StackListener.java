/*
 * When run, sets the inspector's thread stack cache to null, holding the inspector's monitor while
 * it does so.
 */
package com.apptimize;

class StackListener extends ApptimizeTask
{
    final CallStackInspector owner;


    StackListener(final CallStackInspector owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void run()
    {
        synchronized (owner) {
            owner.threadStackCache = null;
        }
    }
}
