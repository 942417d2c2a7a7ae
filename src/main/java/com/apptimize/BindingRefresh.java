package com.apptimize;

import android.view.View;

import org.json.JSONException;

/** The app set a changed property itself: its new value becomes the one to restore. */
class BindingRefresh extends ApptimizeTask {
    private static final String TAG = BindingRefresh.class.getSimpleName();
    private final ViewTracker tracker;
    private final Binding<?, ?, ?> binding;
    private final View view;

    BindingRefresh(ViewTracker tracker, Binding<?, ?, ?> binding, View view) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            tracker.valueMap.put(binding, binding.readValue(view));
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, binding.getName(), e);
        }
    }
}
