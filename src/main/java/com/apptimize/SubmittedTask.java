package com.apptimize;

// A task handed to the queue's background lane; a failure is logged under the queue's tag.
final class SubmittedTask extends ApptimizeTask {
    private final ApptimizeTask task;

    SubmittedTask(ActivityTaskQueue owner, ApptimizeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TaskRunner.run(ActivityTaskQueue.className, task);
    }
}
