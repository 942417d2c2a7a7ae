/*
 * Parses one view change from JSON into its descriptor path, kind, event and list of property
 * steps. actionsOf flattens the steps of many changes into one list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One view change of a variant or of a pushed preview: the descriptor path of the view, its kind, its event and its property changes. */
public class Change extends Action {
    private final List<Descriptor> path;
    private final String type;
    private final List<ChangeAction> actions;

    Change(List<Descriptor> path, String type, String event, List<ChangeAction> actions) {
        super(event);
        this.path = path;
        this.type = type;
        this.actions = actions;
    }

    static Change fromJson(JSONObject json) throws JSONException {
        List<Descriptor> path = new ArrayList<Descriptor>();
        // A missing "path" or "actions" array leaves that list empty. An item that is not a JSON
        // object throws JSONException.
        JSONArray descriptors = json.optJSONArray("path");
        for (int i = 0; descriptors != null && i < descriptors.length(); i++) {
            path.add(Descriptor.fromJson(descriptors.getJSONObject(i)));
        }
        List<ChangeAction> actions = new ArrayList<ChangeAction>();
        JSONArray steps = json.optJSONArray("actions");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            actions.add(ChangeAction.fromJson(steps.getJSONObject(i)));
        }
        // optString gives "" for a missing type, while the explicit null fallback leaves the event
        // null when it is absent.
        return new Change(path, json.optString("type"), json.optString("event", null), actions);
    }

    List<Descriptor> getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    List<ChangeAction> getActions() {
        return actions;
    }

    /** The property changes of all the given changes, in order. */
    public static List<ChangeAction> actionsOf(List<Change> changes) {
        // Steps keep change order, then step order: changes with [a1, a2] and [b1] give [a1, a2,
        // b1].
        List<ChangeAction> all = new ArrayList<ChangeAction>();
        for (Change change : changes) {
            all.addAll(change.actions);
        }
        return all;
    }

    @Override
    String describe() {
        // Joins the type with the path and actions lists in their toString form.
        return type + path + actions;
    }
}
