package com.apptimize;

/** A screenshot could not be taken or encoded (yet). */
class ScreenshotException extends Exception {
    ScreenshotException(String message, Throwable cause) {
        super(message, cause);
    }
}
