/*
 * Blocks the caller until a task has run on TaskQueue's lane, then rethrows on the caller's thread
 * any RuntimeException or Error the task threw.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

// Runs a task on the SDK's queue and returns once it has finished (inline when already on that queue).
final class SyncRunner {
    static void run(final ApptimizeTask task) {
        // On the lane already, the task runs inline, because submitting it and then waiting would
        // make the lane wait on work queued behind itself.
        if (TaskQueue.lane.isCurrent()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array is used because the anonymous Runnable can only capture effectively
        // final locals; the latch's countDown makes the write visible once await returns.
        final Throwable[] failure = new Throwable[1];
        TaskQueue.lane.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        boolean interrupted = false;
        // Interrupts don't end the wait, because the task must finish before its failure can be
        // read, so the interrupt is remembered and restored afterwards.
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
        if (failure[0] instanceof Error) throw (Error) failure[0];
    }
}
