package com.apptimize;

/** Debug assertions: a failed check throws in a debug build (DebugFlags.debug) and is logged otherwise. */
final class DebugChecks {
    private static final String TAG = DebugChecks.class.getSimpleName();

    private DebugChecks() {
    }

    /** A value must be present and, if a number, neither negative nor NaN. */
    static void checkValue(String what, Object value) {
        if (value == null || (value instanceof Number && !(((Number) value).doubleValue() >= 0))) {
            fail(what);
        }
    }

    static void checkNotNull(String what, Object value) {
        if (value == null) {
            fail(what);
        }
    }

    private static void fail(String what) {
        if (DebugFlags.debug) {
            throw new IllegalStateException(what);
        }
        Logger.warningTagged(TAG, what);
    }
}
