package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A variant of the config: its test and variant ids, name, flag key, targeting and view changes. */
public class Variant extends ConfigEntry implements FixedItemList {
    private static final String ID = "", VARIANT_ID = "", NAME = "", KEY = "", STICKY = "", CHANGES = "";

    private final Long id;
    private final long variantId;
    private final String name;
    private final String key;
    private final boolean sticky;
    private final List<Change> changes;

    private Variant(JSONObject json, AppContext ctx) throws JSONException {
        super(json, ctx);
        id = json.isNull(ID) ? null : json.getLong(ID);
        variantId = json.getLong(VARIANT_ID);
        name = json.optString(NAME, null);
        key = json.optString(KEY, null);
        sticky = json.optBoolean(STICKY);
        JSONArray array = json.optJSONArray(CHANGES);
        changes = array == null ? Collections.<Change>emptyList() : Collections.unmodifiableList(JsonListParser.parse(array));
    }

    public static Variant fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new Variant(json, ctx);
    }

    /** The id of the variant's test, or null. */
    public Long getId() {
        return id;
    }

    public long getVariantId() {
        return variantId;
    }

    public String getName() {
        return name;
    }

    /** The key of the feature flag this variant decides. */
    public String getKey() {
        return key;
    }

    public List<Change> getChanges() {
        return changes;
    }

    /** Whether the flag is on: a sticky flag keeps the value it was assigned, else all ready conditions must hold (null: unknown). */
    public Boolean validate(ConfigSnapshot snapshot, Map<String, Boolean> assigned) {
        if (sticky && assigned.containsKey(key)) {
            return assigned.get(key);
        }
        Boolean result = Boolean.TRUE;
        for (Condition condition : getReady()) {
            Boolean holds = condition.evaluate(snapshot);
            if (holds == null) {
                result = null;
            } else if (!holds) {
                return Boolean.FALSE;
            }
        }
        return result;
    }

    /** Whether a result is kept as the flag's assignment for later evaluations. */
    public boolean isAssignable(Boolean result) {
        return sticky && result != null;
    }

    @Override
    public boolean matches(RuleVisitor visitor) {
        return visitor.visit(this);
    }
}
