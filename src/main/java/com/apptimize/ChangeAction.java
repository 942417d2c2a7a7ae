package com.apptimize;

import android.view.View;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** One step of a view change, applied to a tracked view. */
public abstract class ChangeAction {
    static ChangeAction fromJson(JSONObject json) throws JSONException {
        return new PropertyChange(json.getString("property"), json.opt("value"));
    }

    /** Applies the step to the view; the bindings it sets are added to {@code written}. */
    abstract void apply(ViewTracker tracker, View view, Set<Binding> written) throws JSONException;
}
