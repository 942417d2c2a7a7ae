package com.apptimize;

import java.io.Serializable;

/** The session a record belongs to, identified by its key. */
public class Session implements Serializable {
    private final String key;

    public Session(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
