package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a state stored under a second key (an older layout), merges it into MetricsTracker's state once, then clears that key. */
class StateMergeHandler implements Setting<JSONObject> {
    private final MetricsTracker tracker;
    private final AppContext context;
    private boolean merged;

    StateMergeHandler(MetricsTracker tracker, AppContext context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public String name() {
        return StateMergeHandler.class.getSimpleName();
    }

    /** The merged state is saved under the state key; this key keeps nothing. */
    @Override
    public JSONObject get() {
        return null;
    }

    @Override
    public void set(JSONObject value) {
        if (value == null) {
            return;
        }
        synchronized (tracker) {
            try {
                EventBatch stored = EventBatch.fromJson(value, context);
                EventBatch state = tracker.state;
                Map<Long, TrackedEvent> active = new HashMap<>(stored.getEventMap());
                active.putAll(state.getEventMap());
                List<TrackedEvent> retired = new ArrayList<>(state.getEventList());
                retired.addAll(stored.getEventList());
                tracker.state = new EventBatch(active, retired, Math.max(state.getVersion(), stored.getVersion()) + 1);
                merged = true;
            } catch (JSONException e) {
                context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            }
        }
    }

    @Override
    public boolean isCleared() {
        synchronized (tracker) {
            return merged;
        }
    }
}
