package com.apptimize;

/** Runs an ApptimizeTask from a Handler or an executor, logging anything it throws. */
class TaskRunnable implements Runnable {
    private final ApptimizeTask task;

    TaskRunnable(ApptimizeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TaskRunner.run(ProcessNames.TAG, task);
    }
}
