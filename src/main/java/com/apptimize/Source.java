package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The kind of value a binding takes from a change and gives in a screen description. */
public interface Source<S> {
    /** The type of the values a binding accepts. */
    Class<?> getType();

    /** A property and its value, in the form of the screen description. */
    default JSONObject toJson(String name, S value) throws JSONException {
        return new JSONObject().put(ViewTracker.STRINGS[5], name).put(ViewTracker.STRINGS[6], value);
    }

    static <S> Source<S> of(final Class<S> type) {
        return () -> type;
    }
}
