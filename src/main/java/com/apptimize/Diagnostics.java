package com.apptimize;

// Breadcrumbs of the channel's activity, written to the verbose log.
final class Diagnostics {
    private static final String TAG = Diagnostics.class.getSimpleName();

    private Diagnostics() {
    }

    static void record(String label) {
        Logger.verbose(TAG, label);
    }
}
