package com.apptimize;

import android.view.View;

/** Writes a value into a view property; the tracker ignores the hooked calls this makes. */
class BindingWriter extends ApptimizeTask {
    private final ViewTracker tracker;
    private final Binding<?, ?, ?> binding;
    private final View view;
    private final Object value;

    BindingWriter(ViewTracker tracker, Binding<?, ?, ?> binding, View view, Object value) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        boolean wasUpdating = tracker.updating;
        tracker.updating = true;
        try {
            binding.writeValue(view, value);
        } finally {
            tracker.updating = wasUpdating;
        }
    }
}
