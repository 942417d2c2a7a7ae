package com.apptimize;

/** Debug trace of the view-rule table, written only in a debug build. */
final class DebugLog {
    private static final String TAG = DebugLog.class.getSimpleName();

    private DebugLog() {
    }

    static void log(String message, Object value) {
        if (DebugFlags.debug) {
            Logger.debug(TAG, message + value);
        }
    }
}
