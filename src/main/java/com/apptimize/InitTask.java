/*
 * Starts the SDK with the stored context, app key and options, and records how long that start
 * call took by the environment clock.
 */
package com.apptimize;

class InitTask extends ApptimizeTask {
    final InitParams params;

    InitTask(final InitParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        final long startTime = Apptimize.environment.clock().now();
        Apptimize.start(params.context, params.appKey, params.options);
        Apptimize.initStats.recordInitDuration(Apptimize.environment.clock().elapsedSince(startTime));
    }
}
