package com.apptimize;

/** Tells the app's listener that a test ran for the user, with its variant (on the main thread). */
class ExperimentRunNotifier extends ApptimizeTask {
    final ExperimentManager owner;
    final Apptimize.OnExperimentRunListener callback;
    final TestRecord experiment;
    final boolean enrolledBeforeStart;

    ExperimentRunNotifier(ExperimentManager owner, Apptimize.OnExperimentRunListener callback, TestRecord experiment, boolean enrolledBeforeStart) {
        this.owner = owner;
        this.callback = callback;
        this.experiment = experiment;
        this.enrolledBeforeStart = enrolledBeforeStart;
    }

    @Override
    public void run() {
        callback.onExperimentRun(experiment.getTestName(), experiment.getVariantName(), enrolledBeforeStart);
    }
}
