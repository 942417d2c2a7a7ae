/*
 * Captures the arguments of ExperimentManager.recordEvent so the call can run later as a task; run
 * passes all of them on unchanged.
 */
package com.apptimize;

/** Applies a config to ExperimentManager's state on its action queue (see ExperimentManager.queueEvent). */
class RecordEventTask extends ApptimizeTask {
    final ExperimentManager owner;
    final ExperimentConfig config;
    final String type;
    final String key;
    final boolean synchronous;

    RecordEventTask(ExperimentManager owner, ExperimentConfig config, String type, String key, boolean synchronous) {
        this.owner = owner;
        this.config = config;
        this.type = type;
        this.key = key;
        this.synchronous = synchronous;
    }

    @Override
    public void run() {
        owner.recordEvent(config, type, key, synchronous);
    }
}
