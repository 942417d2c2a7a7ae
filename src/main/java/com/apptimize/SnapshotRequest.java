package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/** What matching a rule against a view may read: the view's property values through their bindings, as they were before our changes. */
class SnapshotRequest {
    private final Resolver resolver;
    private final View view;
    private final Map<Binding<?, ?, ?>, Object> originals;

    SnapshotRequest(Resolver resolver, View view, Map<Binding<?, ?, ?>, Object> originals) {
        this.resolver = resolver;
        this.view = view;
        this.originals = originals;
    }

    /** The value of the named property, or null when the view has no such property or it can't be read. */
    String read(String property) {
        Binding<?, ?, ?> binding = resolver.findBinding(view, property);
        if (binding == null) {
            return null;
        }
        try {
            Object value = originals.containsKey(binding) ? originals.get(binding) : binding.readValue(view);
            return value == null ? null : String.valueOf(value);
        } catch (JSONException | BindingException e) {
            return null;
        }
    }
}
