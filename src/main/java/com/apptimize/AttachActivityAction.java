package com.apptimize;

// The work of a DrainTask: drains the queue for the activity it was posted for.
final class AttachActivityAction extends ApptimizeTask {
    private final DrainTask drain;

    AttachActivityAction(DrainTask drain) {
        this.drain = drain;
    }

    @Override
    public void run() {
        ActivityTaskQueue.drain(drain.owner, drain.expectedActivity);
    }
}
