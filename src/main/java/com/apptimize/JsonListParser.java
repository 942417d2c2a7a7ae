/*
 * Turns each element of a JSON array, in order, into a Change through Change.fromJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Parses a JSON array of view changes. */
final class JsonListParser {
    private JsonListParser() {
    }

    static List<Change> parse(JSONArray array) throws JSONException {
        List<Change> changes = new ArrayList<Change>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element isn't an object, so one bad
            // element fails the whole parse.
            changes.add(Change.fromJson(array.getJSONObject(i)));
        }
        return changes;
    }
}
