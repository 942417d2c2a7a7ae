package com.apptimize;

/** Tells the app's listener that a test ran for the user (on the main thread). */
class TestRunNotifier extends ApptimizeTask {
    final ExperimentManager owner;
    final Apptimize.OnTestRunListener callback;
    final ApptimizeTestInfo info;
    final boolean enrolledBeforeStart;

    TestRunNotifier(ExperimentManager owner, Apptimize.OnTestRunListener callback, ApptimizeTestInfo info, boolean enrolledBeforeStart) {
        this.owner = owner;
        this.callback = callback;
        this.info = info;
        this.enrolledBeforeStart = enrolledBeforeStart;
    }

    @Override
    public void run() {
        callback.onTestRun(info, enrolledBeforeStart);
    }
}
