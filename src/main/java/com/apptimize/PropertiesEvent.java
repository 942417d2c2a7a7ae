/*
 * An event carrying a name, a Session and a map of properties, all taken from a MapBuilder.
 * writeFields first calls appendFields to write the name and the session's key, then writes the
 * properties as a nested JSON object. The map is copied and made unmodifiable, so later builder
 * changes do not reach it.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PropertiesEvent extends BaseEvent {
    public static MapBuilder<?> create() {
        return new MapBuilderImpl(EventType.PROPERTIES);
    }

    protected PropertiesEvent(MapBuilder<?> builder) {
        super(builder);
        eventName = MapBuilder.keyOf(builder);
        session = MapBuilder.sessionOf(builder);
        properties = Collections.unmodifiableMap(new HashMap<>(MapBuilder.paramsOf(builder)));
    }

    private final String eventName;
    private final Session session;
    private final Map<String, Object> properties;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        appendFields(object);
        object.put("", new JSONObject(properties));
    }

    @Override
    protected void appendFields(JSONObject object) throws JSONException {
        object.put("", eventName);
        // session must be non-null here, or session.getKey() throws NullPointerException.
        object.put("", session.getKey());
    }
}
