package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The left-hand side of a condition: a named value that it reads from the snapshot. */
public abstract class Variable {
    private final String key;
    protected final String name;

    Variable(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public void writeTo(JSONObject json) throws JSONException {
        json.put(key, name);
    }

    /** Whether string values compare as versions (digit runs) instead of as case-folded text; by default they don't. */
    public boolean isCaseSensitive(ConfigSnapshot snapshot) {
        return false;
    }

    /** The value in the snapshot, or null when it is unknown. */
    public abstract Object resolve(ConfigSnapshot snapshot);

    /** Drops what a failed resolve left behind; by default a variable keeps nothing between resolves. */
    public void clear() {
    }
}
