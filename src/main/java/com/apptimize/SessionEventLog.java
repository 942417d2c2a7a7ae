package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** The session event log: queues the session's result records (enrollments, participations, events, custom properties, views) as JSON until they are uploaded. */
public class SessionEventLog {
    private static final String TAG = SessionEventLog.class.getSimpleName();
    private final CustomEventStore customEvents;
    private final ConfigSource configSource;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    // records made before the allowed event types were known, with their types
    private final Map<JSONObject, EventType> unfiltered = new IdentityHashMap<JSONObject, EventType>();
    private final List<EventDispatcher> visible = new ArrayList<EventDispatcher>();
    private Set<EventType> allowedEventTypes;
    private boolean nextUnfiltered;
    private Session session;
    private String userId;
    private long sequence;
    // when the app went to the background; -1 in the foreground
    private long backgroundedAt = -1;

    public SessionEventLog(CustomEventStore customEvents, String userId, ConfigSource configSource) {
        this.customEvents = customEvents;
        this.userId = userId;
        this.configSource = configSource;
    }

    synchronized void recordEnrollments(Set<Long> participatingIds, List<SessionTimes> sessionTimes) {
        add(BatchEvent.create().withTimeout(++sequence).withInterval(System.currentTimeMillis())
                .withIds(participatingIds).withItems(sessionTimes).build(), null);
    }

    synchronized void recordSessionState(int sessionVersion, Set<Long> participatingIds, List<SessionTimes> sessionTimes) {
        add(BatchEvent.create().withTimeout(sessionVersion).withInterval(System.currentTimeMillis())
                .withIds(participatingIds).withItems(sessionTimes).build(), null);
    }

    synchronized void recordSnapshot(SessionTimes participation) {
        add(BatchEvent.create().withTimeout(++sequence).withInterval(System.currentTimeMillis())
                .withIds(Collections.singleton(participation.getTestId()))
                .withItems(Collections.singletonList(participation)).build(), null);
    }

    synchronized void recordEvent(String name, EventType type, Map<String, Object> attributes) {
        customEvents.record(name, type, attributes);
        final Map<String, Object> params = attributes == null ? new HashMap<String, Object>() : attributes;
        add(new MapBuilderImpl(type).withTimeout(++sequence).withInterval(System.currentTimeMillis())
                .withName(name).withKey(name).withSession(currentSession()).withParams(params).build(), type);
    }

    synchronized void recordCustomProperties(String category, Map<String, Object> properties) {
        add(CustomPropertiesEvent.createBuilder().withTimeout(++sequence).withInterval(System.currentTimeMillis())
                .withName(category).withCategory(category).withProperties(properties).build(), null);
    }

    /** The next recorded event comes before the allowed event types are known: it is checked once they are. */
    synchronized void onUnfilteredEvent() {
        nextUnfiltered = true;
    }

    /** Sets the event types that may be recorded, and drops the records made before that whose type is not among them. */
    synchronized void setAllowedEventTypes(Set<EventType> types) {
        allowedEventTypes = types;
        for (Map.Entry<JSONObject, EventType> entry : unfiltered.entrySet()) {
            if (types != null && !types.contains(entry.getValue())) {
                pending.remove(entry.getKey());
            }
        }
        unfiltered.clear();
    }

    synchronized boolean hasPendingEvents() {
        return !pending.isEmpty();
    }

    synchronized List<JSONObject> getPendingEvents() {
        return new ArrayList<JSONObject>(pending);
    }

    /** Drops the records that were uploaded. */
    synchronized void onUploaded(List<JSONObject> events, HttpURLConnection connection) {
        Logger.debugTagged(TAG, String.valueOf(connection.getURL()) + ' ' + events.size());
        for (JSONObject event : events) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i) == event) {
                    pending.remove(i);
                }
            }
            unfiltered.remove(event);
        }
    }

    /** Ends the current session (on shutdown). */
    synchronized void flush() {
        endSession(System.currentTimeMillis());
    }

    /** The dispatchers' objects became visible: records their appearance. */
    synchronized void enqueue(List<EventDispatcher> records) {
        for (EventDispatcher record : records) {
            if (!visible.contains(record)) {
                visible.add(record);
                recordView(record, EventType.VIEW_APPEAR);
            }
        }
    }

    /** The dispatchers' objects were hidden: records their disappearance. */
    synchronized void dequeue(List<EventDispatcher> records) {
        for (EventDispatcher record : records) {
            if (visible.remove(record)) {
                recordView(record, EventType.VIEW_DISAPPEAR);
            }
        }
    }

    /** A change of user ends the session; the next one starts for the new user. */
    synchronized void setUserId(String userId) {
        if (!DeviceIds.same(this.userId, userId)) {
            endSession(System.currentTimeMillis());
            this.userId = userId;
        }
    }

    synchronized void onBackground() {
        backgroundedAt = System.currentTimeMillis();
    }

    /** A background longer than the session timeout ended the session when it began; a shorter one keeps it. */
    synchronized void onForeground() {
        Long timeout = configSource.getSettings().getSessionTimeout();
        if (backgroundedAt >= 0 && System.currentTimeMillis() - backgroundedAt
                > (timeout != null ? timeout : SdkSettings.DEFAULTS.getSessionTimeout())) {
            endSession(backgroundedAt);
        }
        backgroundedAt = -1;
        currentSession();
    }

    private void recordView(EventDispatcher record, EventType type) {
        if (allowedEventTypes == null || allowedEventTypes.contains(type)) {
            recordEvent(String.valueOf(record), type, JsonMapUtil.toMap(record.toJson()));
        }
    }

    private Session currentSession() {
        if (session == null) {
            session = new Session(UUID.randomUUID().toString());
            add(new MapBuilderImpl(EventType.SESSION).withTimeout(++sequence).withInterval(System.currentTimeMillis())
                    .withKey(session.getKey()).withSession(session).withParams(new HashMap<String, Object>()).build(), null);
        }
        return session;
    }

    private void endSession(long endedAt) {
        if (session != null) {
            add(new MapBuilderImpl(EventType.SESSION).withTimeout(++sequence).withInterval(System.currentTimeMillis())
                    .withOffset(endedAt).withKey(session.getKey()).withSession(session)
                    .withParams(new HashMap<String, Object>()).build(), null);
            session = null;
        }
    }

    private void add(BaseEvent event, EventType filteredType) {
        try {
            JSONObject json = event.toJson();
            pending.add(json);
            if (nextUnfiltered && filteredType != null) {
                unfiltered.put(json, filteredType);
            }
        } catch (JSONException e) {
            Logger.warningTaggedWithThrowable(TAG, event.type.getLabel(), e);
        }
        if (filteredType != null) {
            nextUnfiltered = false;
        }
    }
}
