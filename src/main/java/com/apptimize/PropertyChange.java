/*
 * A ChangeAction that looks up the binding for its property on the view and marks that binding as
 * written. It saves the value first seen for the binding in the tracker's valueMap, and writes the
 * new value only when it differs from the current one.
 */
package com.apptimize;

import android.view.View;

import java.util.Set;

import org.json.JSONException;

/** Sets a view property, through its binding, to a value; the value it replaces is kept to be restored. */
public class PropertyChange extends ChangeAction {
    private final String property;
    private final Object value;

    PropertyChange(String property, Object value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    @Override
    void apply(ViewTracker tracker, View view, Set<Binding> written) throws JSONException {
        Binding<?, ?, ?> binding = tracker.resolver.findBinding(view, property);
        // If no binding matches this property for this view's type, nothing is written or
        // recorded.
        if (binding == null) {
            return;
        }
        written.add(binding);
        Object current = binding.readValue(view);
        // Only the first value read is saved, so applying the change twice does not replace the
        // value to restore with the changed one.
        if (!tracker.valueMap.containsKey(binding)) {
            tracker.valueMap.put(binding, current);
        }
        if (!JsonMapUtil.equal(current, value)) {
            binding.writeValue(view, value);
        }
    }

    @Override
    public String toString() {
        return property + '=' + value;
    }
}
