/*
 * toPlain unwraps a JSONObject into a HashMap, a JSONArray into an ArrayList, and JSONObject.NULL
 * into null. toJsonValue does the reverse for Map, List and null. toMap and toList run toPlain on
 * each value, and toJsonObject and toJsonArray run toJsonValue on each, so nesting of any depth is
 * converted. Other values, such as strings, numbers and booleans, pass through unchanged in both
 * directions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Deep conversions between org.json values and plain maps and lists (JSONObject.NULL <-> null). */
final class JsonUtil {
    private JsonUtil() {
    }

    /** The object's entries, nested objects and arrays converted to maps and lists. */
    @SuppressWarnings("unchecked")
    static <K> Map<K, Object> toMap(JSONObject json) {
        Map<K, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The cast to K is unchecked: keys are always strings, so callers must pick a K that
            // strings satisfy.
            map.put((K) key, toPlain(json.opt(key)));
        }
        return map;
    }

    static Map<Object, Object> toObjectMap(JSONObject json) {
        return toMap(json);
    }

    /** The object's entries with each value as its string form (null for JSON null). */
    @SuppressWarnings("unchecked")
    static <V> Map<String, V> toStringMap(JSONObject json) {
        Map<String, V> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // isNull is checked first so that JSON null maps to null rather than to a string;
            // numbers and booleans become their text, e.g. 3 gives "3".
            map.put(key, (V) (json.isNull(key) ? null : json.optString(key)));
        }
        return map;
    }

    static List<?> toList(JSONArray json) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(toPlain(json.opt(i)));
        }
        return list;
    }

    static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so a null key is written as "null".
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    static JSONObject toJson(Map<?, ?> map) throws JSONException {
        return toJsonObject(map);
    }

    static JSONArray toJsonArray(List<?> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            json.put(toJsonValue(value));
        }
        return json;
    }

    static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Scalars are returned as is, so a JSONObject.NULL leaf becomes Java null.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return toJsonArray((List<?>) value);
        }
        // Java null becomes JSONObject.NULL so the entry is kept; JSONObject.put with a null value
        // would remove the key instead.
        return value == null ? JSONObject.NULL : value;
    }
}
