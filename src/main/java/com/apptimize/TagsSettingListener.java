/*
 * Converts UserTagManager's tag map to and from JSON for SettingsStore. get writes each key with
 * its values as an array, set rebuilds a fresh map and hands it to restoreTags, and isCleared
 * reports an empty map so that nothing needs storing.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Saves and restores UserTagManager's tags: {key: [values]}. */
class TagsSettingListener implements Setting<JSONObject> {
    private final UserTagManager owner;

    TagsSettingListener(UserTagManager owner) {
        this.owner = owner;
    }

    @Override
    public String name() {
        return TagsSettingListener.class.getSimpleName();
    }

    @Override
    public JSONObject get() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Set<String>> entry : owner.getTags().entrySet()) {
            json.put(entry.getKey(), new JSONArray(entry.getValue()));
        }
        return json;
    }

    @Override
    public void set(JSONObject value) {
        Map<String, Set<String>> tags = new HashMap<String, Set<String>>();
        // A null stored value restores an empty map, which drops every tag.
        if (value != null) {
            for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A key whose value is not an array still gets an entry, with an empty set.
                // Duplicate values collapse in the set, and optString turns elements that aren't
                // strings into their string form.
                JSONArray values = value.optJSONArray(key);
                Set<String> set = new HashSet<String>();
                for (int i = 0; values != null && i < values.length(); i++) {
                    set.add(values.optString(i));
                }
                tags.put(key, set);
            }
        }
        owner.restoreTags(tags);
    }

    @Override
    public boolean isCleared() {
        return owner.getTags().isEmpty();
    }
}
