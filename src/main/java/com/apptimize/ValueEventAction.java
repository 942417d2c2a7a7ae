package com.apptimize;

/** Runs a ValueEventTask on the SDK queue: records the named value with the SDK core after the same guards as EventDispatchTask. */
class ValueEventAction extends ApptimizeTask {
    final ValueEventTask task;

    ValueEventAction(final ValueEventTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, task.eventName + " " + task.value)) {
            return;
        }
        if (Apptimize.core == null) {
            Logger.warning(Apptimize.logTag, String.valueOf(task.eventName));
            return;
        }
        if (task.eventName == null) {
            Logger.warning(Apptimize.logTag, String.valueOf(task.value));
            return;
        }
        Apptimize.core.recordValue(task.eventName, task.value);
    }
}
