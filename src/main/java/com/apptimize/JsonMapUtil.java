package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Helpers for maps read from JSON: typed copies, JSON-aware equality and counting set arguments. */
final class JsonMapUtil {
    private JsonMapUtil() {
    }

    /** A copy whose values are all of the given type; a value of another type throws ClassCastException. */
    static <V> Map<String, V> castMap(Map<String, Object> map, Class<V> type) {
        Map<String, V> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    /** How many of the arguments are not null. */
    static int count(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static Map<String, Object> toMap(JSONObject json) {
        return JsonUtil.toMap(json);
    }

    /** Equality of two JSON values: objects and arrays by content, numbers by value, JSON null as null. */
    static boolean equal(Object a, Object b) {
        a = JsonUtil.toPlain(a);
        b = JsonUtil.toPlain(b);
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Equality.areEqual(a, b);
    }
}
