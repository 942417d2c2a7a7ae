package com.apptimize;

import java.util.List;

/** Tells the app's listeners that the experiments were processed (on the main thread). */
class ExperimentsProcessedNotifier extends ApptimizeTask {
    final ExperimentManager owner;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ExperimentsProcessedNotifier(ExperimentManager owner, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.owner = owner;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
