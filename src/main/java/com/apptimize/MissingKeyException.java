package com.apptimize;

/** A required JSON key is absent, or a document has a format that this SDK can't read. */
public class MissingKeyException extends RuntimeException {
    public MissingKeyException(String message) {
        super(message);
    }
}
