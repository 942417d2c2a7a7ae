/*
 * Checked exception that carries only an error message.
 */
package com.apptimize;

public class SdkException extends Exception {

    public SdkException(String errorMessage) {
        super(errorMessage);
    }
}
