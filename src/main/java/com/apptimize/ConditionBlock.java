package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A block of targeting conditions kept under one key of a node's JSON (an empty list when the key is absent). */
abstract class ConditionBlock {
    private final String key;
    private final List<Condition> conditions;

    ConditionBlock(String key, JSONObject json, AppContext ctx) throws JSONException {
        this.key = key;
        List<Condition> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(Condition.fromJson(array.getJSONObject(i), ctx));
            }
        }
        conditions = Collections.unmodifiableList(list);
    }

    public void writeTo(JSONObject json) throws JSONException {
        if (!conditions.isEmpty()) {
            json.put(key, Condition.toJsonArray(conditions));
        }
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
