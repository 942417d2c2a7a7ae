/*
 * An event recording a start time and an end time, both read from a TimedRequestBuilder at
 * construction; writeFields puts start and then end, and appendFields adds nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntervalEvent extends BaseEvent {
    public static TimedRequestBuilder<?> create() {
        return new TimedBuilderImpl(EventType.INTERVAL);
    }

    protected IntervalEvent(TimedRequestBuilder<?> builder) {
        super(builder);
        start = TimedRequestBuilder.startOf(builder);
        end = TimedRequestBuilder.endOf(builder);
    }

    private long start;
    private long end;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", start);
        object.put("", end);
    }

    @Override
    protected void appendFields(JSONObject object) throws JSONException {
    }
}
