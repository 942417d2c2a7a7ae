/*
 * Copies the string properties given at construction into a map of its own and answers every
 * lookup from that copy, so later changes to the Properties object are not seen.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The targeting lookup values: the start-up properties that the app passed at setup. */
final class StartupValues implements ValueProvider {
    private final Map<String, Object> values = new HashMap<String, Object>();

    StartupValues(Properties properties) {
        // stringPropertyNames includes names from the defaults and skips entries whose key or
        // value is not a String.
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public boolean isTrue(String key) {
        // A missing key gives String.valueOf(null), which is "null" and so false; only "true", in
        // any letter case, parses as true.
        return Boolean.parseBoolean(String.valueOf(values.get(key)));
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public Map<String, Object> asMap() {
        // Returns a copy, so callers can't change the stored values.
        return new HashMap<String, Object>(values);
    }
}
