package com.apptimize;

import android.view.View;

/** Debug trace of the view trackers, written only in a debug build. */
final class TraceLog {
    private static final String TAG = TraceLog.class.getSimpleName();

    private TraceLog() {
    }

    static void logView(String message, View view) {
        if (DebugFlags.debug) {
            Logger.debug(TAG, message + view);
        }
    }

    static void logAction(String message, Action action) {
        if (DebugFlags.debug) {
            Logger.debug(TAG, message + action.describe());
        }
    }
}
