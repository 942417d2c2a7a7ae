/*
 * Holds a code-block test's setting, whose value is its label. The label is returned both by
 * getLabel and by the generic getValue, and it is written into the JSON alongside the base class's
 * fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The setting of a code-block test: its label names the variant method to run. */
public class NamedAction extends KeyedSetting {
    static final String KIND = "code_block";
    static final String LABEL_KEY = "label";

    private final String label;

    public NamedAction(String name, String label, boolean enabled, RuleContext ruleContext, EventSink eventSink) {
        super(name, enabled, ruleContext, eventSink);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public Object getValue() {
        return label;
    }

    @Override
    public String getKind() {
        return KIND;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        super.writeTo(json);
        // This runs after super.writeTo, so the label is added next to the fields the base class
        // already wrote.
        json.put(LABEL_KEY, label);
    }
}
