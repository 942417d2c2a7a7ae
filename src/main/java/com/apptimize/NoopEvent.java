/*
 * An event of type NOOP that stores nothing beyond what its builder passes to BaseEvent;
 * writeFields leaves the given object unchanged.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NoopEvent extends BaseEvent {
    public static NoopEventBuilder<?> create() {
        return new NoopEventBuilderImpl(EventType.NOOP);
    }

    protected NoopEvent(NoopEventBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
    }
}
