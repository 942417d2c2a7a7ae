package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Rebuilds a setting (KeyedSetting) from its JSON (as ConfigChange.toJson writes it, or a config node's JSON), by its kind. */
final class SettingParser {
    private SettingParser() {
    }

    static Object parse(JSONObject json, AppContext context) throws JSONException {
        String kind = json.optString(ConfigChange.KIND_KEY, null);
        RuleContext ready = RuleContext.fromJson(json, context);
        EventSink pending = EventSink.fromJson(json, context);
        if (IntegerSetting.KIND.equals(kind)) {
            return IntegerSetting.fromJson(json, ready, pending);
        }
        String name = json.getString(KeyedSetting.keys[0]);
        boolean enabled = json.optBoolean(KeyedSetting.keys[1]);
        if (NamedAction.KIND.equals(kind)) {
            return new NamedAction(name, json.optString(NamedAction.LABEL_KEY, null), enabled, ready, pending);
        }
        Object value = json.opt(FilteredSetting.VALUE_KEY);
        return new FilteredSetting(name, kind, value == JSONObject.NULL ? null : value, json.optString(FilteredSetting.FILTER_KEY, null),
                enabled, ready, pending);
    }

    /** The setting a config node's JSON describes, or null (reported) when it can't be read. */
    static KeyedSetting parseNode(ConfigEntry node, AppContext context) {
        try {
            return (KeyedSetting) parse(node.toJson(), context);
        } catch (JSONException | ClassCastException e) {
            Logger.warningTaggedWithThrowable(DataSyncManager.TAG, e.toString(), e);
            context.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
            return null;
        }
    }
}
