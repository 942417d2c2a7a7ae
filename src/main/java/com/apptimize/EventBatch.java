/*
 * Holds an immutable snapshot of tracked events and converts it to and from JSON. Active events
 * are keyed by a long id, retired events are kept in a list, and a version travels with them.
 * toJson writes a single-key object whose value is a three-element array; fromJson reads the same
 * positions back. The constructor copies both collections into unmodifiable wrappers, so later
 * changes to the caller's map or list never reach the batch.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A versioned metrics state: the active entries by participant id and the log of retired entries awaiting upload. */
class EventBatch {
    private final Map<Long, TrackedEvent> eventMap;
    private final List<TrackedEvent> eventList;
    private final long version;

    EventBatch() {
        // The no-argument batch has no entries and version 0.
        this(Collections.<Long, TrackedEvent>emptyMap(), Collections.<TrackedEvent>emptyList(), 0L);
    }

    EventBatch(Map<Long, TrackedEvent> eventMap, List<TrackedEvent> eventList, long version) {
        this.eventMap = Collections.unmodifiableMap(new HashMap<>(eventMap));
        this.eventList = Collections.unmodifiableList(new ArrayList<>(eventList));
        this.version = version;
    }

    long getVersion() {
        return version;
    }

    Map<Long, TrackedEvent> getEventMap() {
        return eventMap;
    }

    List<TrackedEvent> getEventList() {
        return eventList;
    }

    /** The batch under the one key "": an array of the version, the active entries by id and the retired entries. */
    JSONObject toJson() throws JSONException {
        JSONObject active = new JSONObject();
        for (Map.Entry<Long, TrackedEvent> entry : eventMap.entrySet()) {
            // JSON object keys must be strings, so ids are written in decimal and parsed back by
            // Long.valueOf in fromJson, e.g. 42L becomes "42" and then 42L again.
            active.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        JSONArray retired = new JSONArray();
        for (TrackedEvent event : eventList) {
            retired.put(event.toJson());
        }
        // The array order is the contract with fromJson: index 0 holds the version, 1 the active
        // object and 2 the retired array.
        return new JSONObject().put("", new JSONArray().put(version).put(active).put(retired));
    }

    /** Reads a batch written by toJson; an unreadable entry is reported and skipped. */
    static EventBatch fromJson(JSONObject json, AppContext context) throws JSONException {
        // Only per-entry failures are caught below; a missing top-level array or a part of the
        // wrong type still throws JSONException to the caller.
        JSONArray parts = json.getJSONArray("");
        Map<Long, TrackedEvent> active = new HashMap<>();
        JSONObject activeJson = parts.getJSONObject(1);
        for (Iterator<String> keys = activeJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // A key that is not a decimal long, or an entry that fails to parse, is reported
                // and skipped, and the rest of the batch still loads.
                active.put(Long.valueOf(key), TrackedEvent.fromJson(activeJson.getJSONArray(key)));
            } catch (JSONException | NumberFormatException e) {
                context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            }
        }
        List<TrackedEvent> retired = new ArrayList<>();
        JSONArray retiredJson = parts.getJSONArray(2);
        for (int i = 0; i < retiredJson.length(); i++) {
            try {
                retired.add(TrackedEvent.fromJson(retiredJson.getJSONArray(i)));
            } catch (JSONException e) {
                context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            }
        }
        // The version is read last, but from index 0.
        return new EventBatch(active, retired, parts.getLong(0));
    }
}
