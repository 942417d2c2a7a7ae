/*
 * An event recording a start time, an end time and an elapsed duration, all longs read from a
 * SpanEventBuilder at construction. writeFields puts the three values in that order, and
 * appendFields adds nothing. The elapsed value is stored as given rather than computed from start
 * and end.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SpanEvent extends BaseEvent {
    public static SpanEventBuilder<?> create() {
        return new SpanEventBuilderImpl(EventType.SPAN);
    }

    protected SpanEvent(SpanEventBuilder<?> builder) {
        super(builder);
        startMillis = SpanEventBuilder.startOf(builder);
        endMillis = SpanEventBuilder.endOf(builder);
        elapsedMillis = SpanEventBuilder.elapsedOf(builder);
    }

    private long startMillis;
    private long endMillis;
    private long elapsedMillis;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", startMillis);
        object.put("", endMillis);
        object.put("", elapsedMillis);
    }

    @Override
    protected void appendFields(JSONObject object) throws JSONException {
    }
}
