/*
 * An event of type EMPTY with no fields of its own; it is built from a SimpleBuilder, and
 * writeFields leaves the object it is given unchanged.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EmptyEvent extends BaseEvent {
    public static EmptyEventBuilder<?> create() {
        return new SimpleBuilder(EventType.EMPTY);
    }

    protected EmptyEvent(EmptyEventBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
    }
}
