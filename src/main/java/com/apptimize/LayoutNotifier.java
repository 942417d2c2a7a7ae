/*
 * Runs every action of each of the tracker's pending changes against the view, collecting into one
 * set the bindings the actions wrote. The tracker's updating flag is forced true for the whole
 * pass and then put back to its earlier value, even when an action throws something uncaught. The
 * collected set then goes to refreshValues.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/** Applies a tracker's pending changes to its view and restores the properties that no change sets any more. */
class LayoutNotifier extends ApptimizeTask {
    private static final String TAG = LayoutNotifier.class.getSimpleName();
    private final ViewTracker tracker;
    private final View view;

    LayoutNotifier(ViewTracker tracker, View view) {
        this.tracker = tracker;
        this.view = view;
    }

    @Override
    public void run() {
        Set<Binding> written = new HashSet<Binding>();
        boolean wasUpdating = tracker.updating;
        tracker.updating = true;
        try {
            for (Change change : tracker.pendingChanges) {
                for (ChangeAction action : change.getActions()) {
                    try {
                        // A JSON or binding failure is logged with the action and skipped, so the
                        // remaining actions and changes still run.
                        action.apply(tracker, view, written);
                    } catch (JSONException | BindingException e) {
                        Logger.warningWithThrowable(TAG, String.valueOf(action), e);
                    }
                }
            }
        } finally {
            tracker.updating = wasUpdating;
        }
        // Runs after updating has been restored, with every binding written during the pass.
        tracker.refreshValues(written);
    }
}
