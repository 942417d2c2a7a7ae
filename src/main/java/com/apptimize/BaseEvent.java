/*
 * Models an event built from an EventBuilder and written to JSON, with static helpers that read
 * single fields back out of event JSON. toJson writes every base field and then the subclass
 * fields from writeFields, while toSummaryJson writes only the type label plus appendFields.
 * typeByPrefix, filled once at class load, maps each KeyScheme prefix to its EventType.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
    public final EventType type;
    public final String key;
    public final long version;
    private final long created;
    private final long started;
    private final long ended;
    private final long elapsed;
    private final Map<String, Object> attributes;
    public static int controlFlag;

    private static final String TAG;

    public static final Map<String, EventType> typeByPrefix;

    public static long readTimestamp(JSONObject json) throws JSONException {
        return json.getLong("");
    }

    static long readElapsed(JSONObject json) throws JSONException {
        return json.getLong("");
    }

    static Map<String, Object> readAttributes(JSONObject json) {
        JSONObject attributes = json.optJSONObject("");
        if (attributes != null) {
            return JsonUtil.toStringMap(attributes);
        }
        // A missing or non-object field gives a fresh, modifiable empty map rather than null.
        return new HashMap<String, Object>();
    }

    public static String readKey(JSONObject json) {
        String value = json.optString("");
        // optString yields an empty string for a missing field; that empty result is mapped to
        // null here, and any other value passes through unchanged.
        return value == null || value.length() != 0 ? value : null;
    }

    public static void stripField(List<JSONObject> jsonEvents) {
        for (JSONObject jsonEvent : jsonEvents) {
            // Edits each event in place, so the caller's objects lose the field.
            jsonEvent.remove("");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("", this.version);
        result.put("", this.created);
        result.put("", this.started);
        result.put("", this.ended);
        result.put("", this.elapsed);
        result.put("", new JSONObject(this.attributes));
        result.put("", this.type.getLabel());
        // The key is written only when non-empty, which matches readKey turning an empty key back
        // into null.
        if (this.key != null && this.key.length() > 0) {
            result.put("", this.key);
        }
        // Subclass fields go last, so a subclass writing a name already used here replaces the
        // base value.
        this.writeFields(result);
        return result;
    }

    public JSONObject toSummaryJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("", this.type.getLabel());
        this.appendFields(result);
        return result;
    }

    protected abstract void writeFields(JSONObject json) throws JSONException;

    /**
     * Defaults to the full subclass field set; override to write a shorter summary.
     */
    protected void appendFields(JSONObject json) throws JSONException {
        this.writeFields(json);
    }

    protected BaseEvent(EventBuilder<?, ?> builder) {
        this.type = EventBuilder.contextOf(builder);
        this.key = EventBuilder.nameOf(builder);
        this.version = EventBuilder.timeoutOf(builder);
        this.created = EventBuilder.intervalOf(builder);
        this.started = EventBuilder.delayOf(builder);
        this.ended = EventBuilder.offsetOf(builder);
        this.elapsed = EventBuilder.limitOf(builder);
        // Copied into a new map before wrapping, so later changes to the builder's extras do not
        // reach this event.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(EventBuilder.extrasOf(builder)));
    }

    static {
        TAG = BaseEvent.class.getSimpleName();
        typeByPrefix = new HashMap<String, EventType>();
        typeByPrefix.put(KeyScheme.DEFAULT.getPrefix(), EventType.DEFAULT);
        typeByPrefix.put(KeyScheme.CUSTOM.getPrefix(), EventType.CUSTOM);
        typeByPrefix.put(KeyScheme.SYSTEM.getPrefix(), EventType.SYSTEM);
        typeByPrefix.put(KeyScheme.USER.getPrefix(), EventType.USER);
        typeByPrefix.put(KeyScheme.DEVICE.getPrefix(), EventType.DEVICE);
    }
}
