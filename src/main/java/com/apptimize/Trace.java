package com.apptimize;

/** Trace lines of ExperimentManager's participation handling (written while tracing is on, see IdGenerator). */
final class Trace {
    private Trace() {
    }

    static void log(String message) {
        IdGenerator.log(message);
    }

    static void logValue(String message, long value) {
        IdGenerator.log(message + value);
    }
}
