package com.apptimize;

/** A bad start-up property (an unknown key or a value outside the allowed ones). */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
