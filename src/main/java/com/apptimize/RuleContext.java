package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A node's ready conditions: all of them must hold. */
public class RuleContext extends ConditionBlock {
    private static final String KEY = "";

    private RuleContext(JSONObject json, AppContext ctx) throws JSONException {
        super(KEY, json, ctx);
    }

    public static RuleContext fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new RuleContext(json, ctx);
    }
}
