package com.apptimize;

/** A view property's getter or setter is missing or failed. */
class CheckFailure extends BindingException {
    CheckFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
