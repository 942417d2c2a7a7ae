/*
 * A KeyedSetting that also carries a value, a kind and a filter string. writeTo lets the base
 * class write its fields first and then adds "value" and "filter".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A variable's setting that applies only to variables created with the same filter; its kind is the variable type it serves. */
public class FilteredSetting extends KeyedSetting {
    static final String VALUE_KEY = "value";
    static final String FILTER_KEY = "filter";

    private final String kind;
    private final Object value;
    private final String filter;

    public FilteredSetting(String name, String kind, Object value, String filter, boolean enabled, RuleContext ruleContext, EventSink eventSink) {
        super(name, enabled, ruleContext, eventSink);
        this.kind = kind;
        this.value = value;
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getKind() {
        return kind;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        super.writeTo(json);
        // org.json's put with a null value removes the key, so JSONObject.NULL is written instead
        // to keep "value" present.
        json.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
        // By that same put rule, a null filter leaves no "filter" key in the output.
        json.put(FILTER_KEY, filter);
    }
}
