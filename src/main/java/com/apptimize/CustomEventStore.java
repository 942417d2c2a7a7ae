package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The events recorded in this run, each as its attributes plus {type key: event name}; targeting reads them through the snapshot. */
public class CustomEventStore {
    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    synchronized void record(String name, EventType type, Map<String, Object> attributes) {
        Map<String, Object> event = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
        event.put(type.getKey(), name);
        events.add(event);
    }

    public synchronized List<Map<String, Object>> getEvents() {
        return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(events));
    }
}
