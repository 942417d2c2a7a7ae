package com.apptimize;

import java.util.HashMap;

/** The details of a logged error: its message and encrypted stack trace. */
class LogEventProperties extends HashMap<String, Object> {
    LogEventProperties(EventRecorder recorder, String message, String encryptedStackTrace) {
        put("", message);
        put("", encryptedStackTrace);
    }
}
