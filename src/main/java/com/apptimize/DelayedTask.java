package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs a task once after a delay on an executor; requests made while a run is pending join that run. */
public class DelayedTask {
    private final ScheduledExecutorService executor;
    private final Runnable task;
    private ScheduledFuture<?> pending;

    public DelayedTask(ScheduledExecutorService executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    public synchronized void runAfter(long delayMs) {
        if (pending != null && !pending.isDone()) {
            return;
        }
        pending = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
