/*
 * Resolves to a new list of the snapshot's segment maps that contain a key equal to this
 * variable's name, kept in segment order. When nothing matches, the result is an empty list, not
 * null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The key-value records of the snapshot (custom events) that carry this name. */
public class ListVariable extends Variable {
    private static final String KEY = "";

    public ListVariable(String name) {
        super(KEY, name);
    }

    @Override
    public Object resolve(ConfigSnapshot snapshot) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : snapshot.getSegments()) {
            if (record.containsKey(name)) {
                records.add(record);
            }
        }
        return records;
    }
}
