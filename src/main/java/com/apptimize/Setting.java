package com.apptimize;

import org.json.JSONException;

/** A named value that SettingsStore loads from and saves to storage. */
public interface Setting<T> {
    String name();

    T get() throws JSONException;

    void set(T value);

    /** True when the stored value should be removed. */
    boolean isCleared();
}
