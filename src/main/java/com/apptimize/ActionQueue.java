package com.apptimize;

// A serial queue of tasks on one executor lane; each task's failure is logged, not thrown.
final class ActionQueue {
    private static final String TAG = ActionQueue.class.getSimpleName();
    private final ExecutorLane lane;

    ActionQueue(ExecutorLane lane) {
        this.lane = lane;
    }

    void enqueue(final ApptimizeTask task) {
        lane.submit(new Runnable() {
            @Override
            public void run() {
                TaskRunner.run(TAG, task);
            }
        });
    }
}
