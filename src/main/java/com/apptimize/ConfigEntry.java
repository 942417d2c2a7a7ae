package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of the config tree's leaf nodes: the node's JSON as read, and its ready and pending condition blocks. */
abstract class ConfigEntry implements Rule, ItemListProvider {
    private final String source;
    private final RuleContext ready;
    private final EventSink pending;

    ConfigEntry(JSONObject json, AppContext ctx) throws JSONException {
        source = json.toString();
        ready = RuleContext.fromJson(json, ctx);
        pending = EventSink.fromJson(json, ctx);
    }

    /** The node's JSON as it was read. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(source);
    }

    @Override
    public List<Condition> getReady() {
        return ready.getConditions();
    }

    @Override
    public List<Condition> getPending() {
        return pending.getConditions();
    }

    @Override
    public List<Rule> getChildren() {
        return Collections.emptyList();
    }
}
