package com.apptimize;

/** A view property could not be read or set, or a value does not fit it. */
class BindingException extends RuntimeException {
    BindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
