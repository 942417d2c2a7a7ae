package com.apptimize;

// Runs a task and logs, under the caller's tag, any Throwable it throws.
final class TaskRunner {
    static void run(String tag, ApptimizeTask task) {
        runLabeled(tag, task, null);
    }

    static void runLabeled(String tag, ApptimizeTask task, String label) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.errorWithThrowable(tag, label != null ? label : String.valueOf(t), t);
        }
    }
}
