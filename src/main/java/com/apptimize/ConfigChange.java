package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The base of a server-sent setting: its targeting parts (rule context, condition list), a kind and a JSON form. */
public abstract class ConfigChange {
    /** The JSON key that holds the kind. */
    static final String KIND_KEY = "kind";

    private final RuleContext ruleContext;
    private final EventSink eventSink;

    protected ConfigChange(RuleContext ruleContext, EventSink eventSink) {
        this.ruleContext = ruleContext;
        this.eventSink = eventSink;
    }

    /** The namespace of the setting's key; null: the key is the bare name. */
    public String getScope() {
        return null;
    }

    public abstract String getKind();

    protected abstract void writeTo(JSONObject json) throws JSONException;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KIND_KEY, getKind());
        if (ruleContext != null) {
            ruleContext.writeTo(json);
        }
        if (eventSink != null) {
            eventSink.writeTo(json);
        }
        writeTo(json);
        return json;
    }
}
