/*
 * Pairs an ApptimizeTask with a stopped flag; the flag is volatile, so a write on one thread is
 * seen by readers on other threads.
 */
package com.apptimize;

class TaskHolder {
    public ApptimizeTask task;
    public volatile boolean stopped = false;

    TaskHolder(ApptimizeTask task) {
        this.task = task;
    }
}
