package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** One group of a remote config: the values of one JSON array, in order. */
public class GroupItem {
    private final List<Object> values;

    private GroupItem(List<Object> values) {
        this.values = values;
    }

    public static GroupItem fromJsonArray(JSONArray json) throws JSONException {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            values.add(json.get(i));
        }
        return new GroupItem(values);
    }

    public Object toJson() {
        return new JSONArray(values);
    }
}
