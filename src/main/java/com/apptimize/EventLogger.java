package com.apptimize;

import java.util.Map;

public interface EventLogger {
    /**
     * @param time an identifier for a tick.
     */
    void onTick(long time);
    /**
     * @param eventName the event name.
     * @param type the event type.
     * @param metrics extra parameters associated with the event.
     */
    void logEvent(String eventName, EventType type, Map<String, Object> metrics);
}
