/*
 * Builds a properties event. The constructor takes the category and the properties from a
 * PropertiesBuilder, and writeFields writes the category and writes the properties as a nested
 * JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CustomPropertiesEvent
extends BaseEvent {
    private final String category;
    private final Map<String, Object> properties;

    public static PropertiesBuilder<?> createBuilder() {
        return new PropertiesBuilderImpl(EventType.PROPERTIES);
    }

    protected CustomPropertiesEvent(PropertiesBuilder<?> builder) {
        super(builder);
        this.category = PropertiesBuilder.categoryOf(builder);
        // The properties are copied into an unmodifiable map, so later changes to the builder's
        // map don't alter this event.
        this.properties = Collections.unmodifiableMap(new HashMap<>(PropertiesBuilder.propertiesOf(builder)));
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("", this.category);
        json.put("", new JSONObject(this.properties));
    }
}
