package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** Parses a stored setting as a JSON array. */
final class JsonArrayParser implements StringParser<JSONArray> {
    @Override
    public JSONArray parse(String value) throws JSONException {
        return new JSONArray(value);
    }
}
