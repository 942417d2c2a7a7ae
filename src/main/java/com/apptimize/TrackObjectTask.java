/*
 * Re-evaluates the tracking of a fragment-like object whose visibility may have changed. It drops
 * the object from ViewManager's cache, then either queues its bindings and attaches a tracker to
 * its root view, or dequeues the bindings and detaches the listeners.
 */
package com.apptimize;

import android.view.View;

class TrackObjectTask extends ApptimizeTask {
    final View root;
    final Object fragment;
    final Integer pageAdapterPosition;
    final ViewManager viewManager;

    TrackObjectTask(final ViewManager viewManager, final Object fragment, final View root, final Integer pageAdapterPosition) {
        this.viewManager = viewManager;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        viewManager.objectCache.remove(fragment);

        Boolean visibility = viewManager.visibilityMap.get(fragment);
        // With the filter off, every object counts as visible; with it on, only an explicit true
        // in visibilityMap does, so an unknown object is treated as hidden.
        boolean actuallyVisible = !viewManager.filterEnabled || (visibility != null && visibility);

        if (actuallyVisible) {
            viewManager.experimentManager.enqueueRecords(viewManager.getObjectBindings(fragment, pageAdapterPosition));
            viewManager.attachListeners(viewManager.getObjectTracker(fragment, root, pageAdapterPosition), root);
            if (ViewManager.controlFlag == 0) {
                return;
            }
        }
        viewManager.experimentManager.dequeueRecords(viewManager.getObjectBindings(fragment, pageAdapterPosition));
        // A null tracker detaches the root's listeners.
        viewManager.attachListeners(null, root);
    }
}
