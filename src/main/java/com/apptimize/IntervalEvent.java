package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntervalEvent extends BaseEvent {
    public static TimedRequestBuilder<?> create() {
        return new TimedBuilderImpl(EventType.INTERVAL);
    }

    protected IntervalEvent(TimedRequestBuilder<?> builder) {
        super(builder);
        minValue = TimedRequestBuilder._access$1800(builder);
        maxValue = TimedRequestBuilder._access$1900(builder);
    }

    private long minValue;
    private long maxValue;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", minValue);
        object.put("", maxValue);
    }

    @Override
    protected void appendFields(JSONObject object) throws JSONException {
    }
}
