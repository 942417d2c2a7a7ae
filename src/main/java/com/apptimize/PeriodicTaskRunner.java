package com.apptimize;

/** One tick of a PeriodicTask: notes the tick time, then runs the task (a throw is logged, so later ticks still run). */
class PeriodicTaskRunner extends ApptimizeTask {
    private final PeriodicTask owner;
    private final Clock clock;
    private final ApptimizeTask task;

    PeriodicTaskRunner(PeriodicTask owner, Clock clock, ApptimizeTask task) {
        this.owner = owner;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (owner) {
            owner.lastTickTime = clock.currentTime();
        }
        TaskRunner.run(PeriodicTask.class.getSimpleName(), task);
    }
}
