package com.apptimize;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A key/value description of a UI element (its class, position, ...); a rule's descriptor matches the elements whose values it names. */
public class Descriptor {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public Descriptor(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            this.values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
    }

    /** -1 when the other element lacks one of this descriptor's values, else the number of values that match. */
    public int compare(Descriptor other, DefaultComparison comparison) {
        return compare(other, comparison, null);
    }

    /** As compare(other, comparison), reading the values that the other lacks from the request's view properties. */
    int compare(Descriptor other, DefaultComparison comparison, SnapshotRequest request) {
        int matched = 0;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String actual = other.values.get(entry.getKey());
            if (actual == null && request != null) {
                actual = request.read(entry.getKey());
            }
            if (!comparison.matches(entry.getValue(), actual)) {
                return -1;
            }
            matched++;
        }
        return matched;
    }

    JSONObject toJson() {
        return new JSONObject(values);
    }

    public static JSONArray toJson(List<Descriptor> descriptors) {
        JSONArray array = new JSONArray();
        for (Descriptor descriptor : descriptors) {
            array.put(descriptor.toJson());
        }
        return array;
    }

    static Descriptor fromJson(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return new Descriptor(map);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Descriptor && values.equals(((Descriptor) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
