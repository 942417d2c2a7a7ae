package com.apptimize;

/** Tells the app's listener that the user left a test, and why (on the main thread). */
class UnenrollmentNotifier extends ApptimizeTask {
    final ExperimentManager owner;
    final Apptimize.OnTestEnrollmentChangedListener callback;
    final ApptimizeTestInfo info;
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener callback,
                         ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
        this.owner = owner;
        this.callback = callback;
        this.info = info;
        this.reason = reason;
    }

    @Override
    public void run() {
        callback.onUnenrolledInTest(info, reason);
    }
}
