package com.apptimize;

/** Runs every state listener of ExperimentManager (on the callbacks lane). */
class ExperimentListenerNotifier extends ApptimizeTask {
    final ExperimentManager owner;

    ExperimentListenerNotifier(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (PendingAction listener : owner.listeners) {
            listener.run();
        }
    }
}
