package com.apptimize;

/** The part of ExperimentManager's start-up that may wait: the first evaluation of the stored state. */
class DeferredInitTask extends ApptimizeTask {
    final ExperimentManager owner;

    DeferredInitTask(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshState();
    }
}
