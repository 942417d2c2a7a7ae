/*
 * Unchecked exception that can be thrown with no details or wrapping a cause, which super(e) keeps
 * as its cause.
 */
package com.apptimize;

public class ApptimizeException extends RuntimeException {
    public ApptimizeException() {
    }

    public ApptimizeException(Throwable e) {
        super(e);
    }
}
