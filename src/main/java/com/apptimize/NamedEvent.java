/*
 * Event of type NAMED that adds one label, taken from its LabelBuilder, to the JSON written by
 * BaseEvent.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NamedEvent
extends BaseEvent {
    private final String label;

    public static LabelBuilder<?> createBuilder() {
        return new LabelBuilderImpl(EventType.NAMED);
    }

    protected NamedEvent(LabelBuilder<?> builder) {
        super(builder);
        this.label = LabelBuilder.labelOf(builder);
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("", this.label);
    }
}
