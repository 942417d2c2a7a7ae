/*
 * Runs a task repeatedly with a fixed delay on a ScheduledExecutorService, wrapping it in a
 * PeriodicTaskRunner. The task starts paused: resume or resumeDeferred begins scheduling,
 * triggerNow asks for a run without waiting, setInterval changes the period, and stop ends the
 * task for good. Every public method is synchronized. Each reschedule cancels the current future
 * before scheduleNext creates a new one, so at most one schedule is live.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicTask {
    private long interval;
    private final ScheduledExecutorService executor;
    private final ApptimizeTask task;
    private final Clock clock;

    private ScheduledFuture<?> future;
    private boolean paused = true;
    private boolean stopped;
    private boolean runImmediately;
    long lastTickTime;

    PeriodicTask(ScheduledExecutorService executor, ApptimizeTask task, Long startOffset, Clock clock) {
        this.clock = clock;
        this.task = new PeriodicTaskRunner(this, clock, task);
        this.executor = executor;
        // With an offset, lastTickTime starts at clock.timeFrom(startOffset); otherwise it starts
        // now. scheduleNext measures the first delay from this value.
        lastTickTime = startOffset != null ? clock.timeFrom(startOffset) : clock.currentTime();
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }

        cancelScheduled();
        stopped = true;
    }

    public synchronized void resume() {
        // resume waits out the rest of the interval since lastTickTime, unless a triggerNow made
        // while paused is pending.
        if (stopped || ! paused) {
            return;
        }

        cancelScheduled();
        scheduleNext(null);
        paused = false;
    }

    /**
     * Unlike resume, this always starts with a zero delay, because triggerNow sets runImmediately
     * before scheduling.
     */
    public synchronized void resumeDeferred() {
        if (stopped || ! paused) {
            return;
        }

        paused = false;
        triggerNow();
    }

    public synchronized void triggerNow() {
        if (stopped) {
            return;
        }

        // While paused, the request is only remembered, and the next scheduleNext consumes it.
        runImmediately = true;

        if (paused) {
            return;
        }

        cancelScheduled();
        scheduleNext(null);
    }

    public synchronized void setInterval(long interval) {
        if (stopped) {
            return;
        }

        boolean changed = (this.interval != interval);
        this.interval = interval;

        if (paused) {
            return;
        }

        // When the interval is unchanged and a schedule already exists, the schedule is left
        // alone, so its timing is not reset.
        if (changed || (future == null)) {
            cancelScheduled();
            scheduleNext(null);
        }
    }

    private void cancelScheduled() {
        if (future != null) {
            // cancel(false) lets a run already in progress finish.
            future.cancel(false);
            future = null;
        }
    }

    private void scheduleNext(Long initialDelay) {
        long sanitizedDelay = 0;

        // A pending immediate run is consumed here, whether or not the delay is computed.
        boolean immediate = runImmediately;
        runImmediately = false;

        if (TaskFlags.stop || (! immediate)) {
            if (initialDelay == null) {
                // With interval 1000 and 200 ms since lastTickTime, the delay is 800; at 1500 ms
                // it is -500 and is clamped to 0. A clock that moved backwards gives more than the
                // interval, which is clamped to the interval.
                sanitizedDelay = interval - (clock.currentTime() - lastTickTime);
            } else {
                sanitizedDelay = initialDelay;
                if (TaskFlags.stop) {
                    sanitizedDelay = interval - (clock.currentTime() - lastTickTime);
                }
            }

            if (sanitizedDelay < 0) {
                sanitizedDelay = 0;
            }
            if (sanitizedDelay > interval) {
                sanitizedDelay = interval;
            }
        }

        // interval must be above zero before scheduling, because scheduleWithFixedDelay throws
        // IllegalArgumentException for a delay of zero or less, and interval stays 0 until
        // setInterval is called.
        future = executor.scheduleWithFixedDelay(task, sanitizedDelay, interval, TimeUnit.MILLISECONDS);
    }
}
