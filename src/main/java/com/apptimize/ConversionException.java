package com.apptimize;

// A value that can't be converted to or from JSON.
class ConversionException extends Exception {
    ConversionException(String message) {
        super(message);
    }
}
