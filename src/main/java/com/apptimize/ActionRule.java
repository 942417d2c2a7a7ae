/*
 * An experiment action whose fields the ConfigEntry constructor reads from JSON; fromJson is the
 * only way to create one.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An action of an experiment (RemoteConfig). */
public class ActionRule extends ConfigEntry {
    private ActionRule(JSONObject json, AppContext ctx) throws JSONException {
        super(json, ctx);
    }

    public static ActionRule fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new ActionRule(json, ctx);
    }

    /**
     * The visitor's ActionRule overload decides the match.
     */
    @Override
    public boolean matches(RuleVisitor visitor) {
        return visitor.visit(this);
    }
}
