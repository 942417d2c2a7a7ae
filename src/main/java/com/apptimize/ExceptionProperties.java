package com.apptimize;

import java.util.HashMap;

/** The details of a reported exception: its class, message and encrypted stack trace. */
class ExceptionProperties extends HashMap<String, Object> {
    ExceptionProperties(EventRecorder recorder, Exception exception) {
        put("", exception.getClass().getName());
        put("", String.valueOf(exception.getMessage()));
        put("", DataCodec.encryptWithPublicKey(Logger.getStackTraceString(exception)));
    }
}
