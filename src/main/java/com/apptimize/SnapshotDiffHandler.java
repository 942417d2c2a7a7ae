package com.apptimize;

/** Receives the tests the user entered or left between two snapshots, and has ExperimentManager tell the app. */
class SnapshotDiffHandler {
    final ExperimentManager owner;

    SnapshotDiffHandler(ExperimentManager owner) {
        this.owner = owner;
    }

    void onEnrolled(TestRecord test) {
        owner.notifyEnrolled(test);
    }

    void onUnenrolled(TestRecord test) {
        owner.notifyUnenrolled(test, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
    }
}
