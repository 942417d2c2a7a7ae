package com.apptimize;

/** Tells the app's listener that the user was enrolled in a test (on the main thread). */
class EnrollmentNotifier extends ApptimizeTask {
    final ExperimentManager owner;
    final Apptimize.OnTestEnrollmentChangedListener callback;
    final ApptimizeTestInfo info;

    EnrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener callback, ApptimizeTestInfo info) {
        this.owner = owner;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        callback.onEnrolledInTest(info);
    }
}
