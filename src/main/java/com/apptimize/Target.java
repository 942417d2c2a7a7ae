package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A versioned config document that can be applied: its JSON, sequence number, upload keys and view changes. */
public abstract class Target {
    public abstract JSONObject toJson() throws JSONException;

    public abstract int getSequence();

    public abstract List<String> getKeys();

    public abstract List<Change> getChanges();

    /** A name quoted for the logs. */
    public static String describe(String name) {
        return '\'' + name + '\'';
    }
}
