package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads and saves MetricsTracker's state (its EventBatch) through SettingsStore. */
class StateSettingHandler implements Setting<JSONObject> {
    private final MetricsTracker tracker;
    private final AppContext context;

    StateSettingHandler(MetricsTracker tracker, AppContext context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public String name() {
        return StateSettingHandler.class.getSimpleName();
    }

    @Override
    public JSONObject get() throws JSONException {
        synchronized (tracker) {
            return tracker.state.toJson();
        }
    }

    @Override
    public void set(JSONObject value) {
        synchronized (tracker) {
            if (value == null) {
                tracker.state = new EventBatch();
                return;
            }
            try {
                tracker.state = EventBatch.fromJson(value, context);
            } catch (JSONException e) {
                context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            }
        }
    }

    /** A state that was never changed (version 0) needs no stored value: it loads back as a new EventBatch. */
    @Override
    public boolean isCleared() {
        synchronized (tracker) {
            return tracker.state.getVersion() <= 0;
        }
    }
}
