package com.apptimize;

// The SDK's main work queue: tasks run in order on the primary lane.
final class TaskQueue {
    static final ExecutorLane lane = ExecutorLane.PRIMARY;

    static void enqueue(ApptimizeTask task) {
        lane.submit(task);
    }

    static void post(ApptimizeTask task) {
        enqueue(task);
    }
}
