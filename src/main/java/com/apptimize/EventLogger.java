package com.apptimize;

import java.util.Map;

public interface EventLogger {
    /**
     * @param participantId the participant id of a test whose variant was looked up or whose participation was processed.
     */
    void onParticipation(long participantId);
    /**
     * @param eventName the event name.
     * @param type the event type.
     * @param metrics extra parameters associated with the event.
     */
    void logEvent(String eventName, EventType type, Map<String, Object> metrics);
}
