package com.apptimize;

import java.util.Map;

/** The descriptor of a tracked activity, window root or fragment: the session log records when it appears and disappears. */
public class EventDispatcher extends Descriptor {
    EventDispatcher(Map<String, ?> values) {
        super(values);
    }
}
