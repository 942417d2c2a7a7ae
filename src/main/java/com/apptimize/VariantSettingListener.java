/*
 * Turns VariantManager's flag results and overrides into one JSON object keyed by flag, and
 * rebuilds both maps from such an object. get() walks the results first, then adds overrides that
 * have no result, so each flag of either map appears once. set() reads each key's two-slot array,
 * keeps only Boolean slots, and hands both maps to owner.restore. isCleared is true only when both
 * maps are empty.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Saves and restores VariantManager's flag results and overrides: {flag: [result, override or null]}. */
class VariantSettingListener implements Setting<JSONObject> {
    private final VariantManager owner;

    VariantSettingListener(VariantManager owner) {
        this.owner = owner;
    }

    @Override
    public String name() {
        return VariantSettingListener.class.getSimpleName();
    }

    @Override
    public JSONObject get() throws JSONException {
        Map<String, Boolean> results = owner.getResults();
        Map<String, Boolean> overrides = owner.assignments.asMap();
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Boolean> entry : results.entrySet()) {
            json.put(entry.getKey(), pair(entry.getValue(), overrides.get(entry.getKey())));
        }
        for (Map.Entry<String, Boolean> entry : overrides.entrySet()) {
            if (!results.containsKey(entry.getKey())) {
                json.put(entry.getKey(), pair(null, entry.getValue()));
            }
        }
        return json;
    }

    /**
     * JSON arrays cannot hold a Java null, so a missing value becomes JSONObject.NULL; for
     * example, result true with no override gives [true, null].
     */
    private static JSONArray pair(Boolean result, Boolean override) {
        return new JSONArray().put(result == null ? JSONObject.NULL : result).put(override == null ? JSONObject.NULL : override);
    }

    @Override
    public void set(JSONObject value) {
        Map<String, Boolean> results = new HashMap<String, Boolean>();
        Map<String, Boolean> overrides = new HashMap<String, Boolean>();
        if (value != null) {
            for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray pair = value.optJSONArray(key);
                // A value that is not an array is skipped rather than failing the whole restore.
                if (pair == null) {
                    continue;
                }
                // A slot holding JSONObject.NULL or any non-Boolean fails the instanceof check, so
                // that flag gets no entry in that map.
                if (pair.opt(0) instanceof Boolean) {
                    results.put(key, (Boolean) pair.opt(0));
                }
                if (pair.opt(1) instanceof Boolean) {
                    overrides.put(key, (Boolean) pair.opt(1));
                }
            }
        }
        owner.restore(results, overrides);
    }

    @Override
    public boolean isCleared() {
        return owner.getResults().isEmpty() && owner.assignments.asMap().isEmpty();
    }
}
