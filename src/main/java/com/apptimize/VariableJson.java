package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One registered dynamic variable for the dashboard: its name, type and value.
class VariableJson extends JSONObject {
    VariableJson(ApptimizeVar<?> variable, String name, Object value) throws JSONException {
        put("name", name);
        put("type", VarAccessor.getType(variable));
        put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
    }
}
