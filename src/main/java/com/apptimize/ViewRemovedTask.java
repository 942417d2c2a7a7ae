package com.apptimize;

import android.app.Activity;

import java.util.Collections;

/** Drops the tracker of a window root view that went away, restoring the values it changed. */
class ViewRemovedTask extends ActivityCallback {
    private final ViewManager owner;
    private final ViewRef ref;

    ViewRemovedTask(ViewManager owner, ViewRef ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void onActivity(Activity activity) {
        Tracker tracker = owner.viewCache.getValue(ref);
        if (tracker != null) {
            tracker.updateNodes(true, Collections.<Node>emptySet());
        }
        owner.viewCache.remove(ref);
    }
}
