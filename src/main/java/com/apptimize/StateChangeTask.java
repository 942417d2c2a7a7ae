package com.apptimize;

/** Follows a re-evaluation caused by a change of attributes or tags: tells the state listeners. */
class StateChangeTask extends ApptimizeTask {
    final ExperimentManager owner;
    final String type;

    StateChangeTask(ExperimentManager owner, String type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void run() {
        Logger.debugTagged(ExperimentManager.TAG, type);
        owner.scheduleNotify();
    }
}
