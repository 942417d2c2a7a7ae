/*
 * Wraps a config entry's JSON without reading any fields beyond those ConfigEntry reads. It takes
 * part in rule matching by double dispatch: matches hands the entry to the visitor's VariableEntry
 * overload.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A dynamic variable declared by the config. */
public class VariableEntry extends ConfigEntry {
    private VariableEntry(JSONObject json, AppContext ctx) throws JSONException {
        super(json, ctx);
    }

    public static VariableEntry fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new VariableEntry(json, ctx);
    }

    @Override
    public boolean matches(RuleVisitor visitor) {
        return visitor.visit(this);
    }
}
