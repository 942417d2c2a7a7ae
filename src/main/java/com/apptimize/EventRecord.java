/*
 * Pairs an event name with a JSON data object and converts single records and lists of them to and
 * from {"name", "data"} objects. A null data becomes an empty object, so getData and toJson never
 * carry null. Because fromJson uses optJSONObject, a missing or non-object "data" also becomes
 * empty, while a missing "name" throws.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An event that applying a config produces (e.g. a test's event once its conditions hold): a name and its data. */
class EventRecord {
    private final String name;
    private final JSONObject data;

    EventRecord(String name, JSONObject data) {
        this.name = name;
        this.data = data != null ? data : new JSONObject();
    }

    String getName() {
        return name;
    }

    JSONObject getData() {
        return data;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("data", data);
    }

    static EventRecord fromJson(JSONObject json) throws JSONException {
        return new EventRecord(json.getString("name"), json.optJSONObject("data"));
    }

    static List<EventRecord> listFromJson(JSONArray array) throws JSONException {
        List<EventRecord> records = new ArrayList<EventRecord>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on a non-object element, so one bad element fails the whole
            // list instead of being skipped.
            records.add(fromJson(array.getJSONObject(i)));
        }
        return records;
    }

    static JSONArray listToJson(List<EventRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (EventRecord record : records) {
            array.put(record.toJson());
        }
        return array;
    }
}
