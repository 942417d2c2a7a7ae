/*
 * Wraps a filter's JSON as a ConfigEntry. matches passes the rule itself to the visitor, so the
 * visitor's visit overload for FilterRule decides the result.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A filter of an experiment (RemoteConfig). */
public class FilterRule extends ConfigEntry {
    private FilterRule(JSONObject json, AppContext ctx) throws JSONException {
        super(json, ctx);
    }

    public static FilterRule fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new FilterRule(json, ctx);
    }

    @Override
    public boolean matches(RuleVisitor visitor) {
        return visitor.visit(this);
    }
}
