/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.apptimize;

public class ApptimizeLoadException extends Exception {

    public ApptimizeLoadException(String message) {
        super(message);
    }
}
