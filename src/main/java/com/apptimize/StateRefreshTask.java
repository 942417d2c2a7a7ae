package com.apptimize;

/** Follows ExperimentManager.refreshState: tells the state listeners that the state was evaluated again. */
class StateRefreshTask extends ApptimizeTask {
    final ExperimentManager owner;

    StateRefreshTask(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduleNotify();
    }
}
