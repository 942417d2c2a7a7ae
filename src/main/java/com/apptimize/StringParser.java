package com.apptimize;

import org.json.JSONException;

/** Parses the stored string form of a setting (see SettingsStore). */
public interface StringParser<T> {
    T parse(String value) throws JSONException;
}
