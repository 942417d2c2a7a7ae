package com.apptimize;

public interface PendingAction {

    /**
     * run the pending action
     */
    public void run();
}
