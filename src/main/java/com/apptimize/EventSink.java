package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A node's pending conditions: any one of them holding is enough. */
public class EventSink extends ConditionBlock {
    private static final String KEY = "";

    private EventSink(JSONObject json, AppContext ctx) throws JSONException {
        super(KEY, json, ctx);
    }

    public static EventSink fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new EventSink(json, ctx);
    }
}
