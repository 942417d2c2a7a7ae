package com.apptimize;

import android.view.ViewTreeObserver;

/** A window was laid out again: its views may have changed, so the trackers rescan them. */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ViewManager owner;

    GlobalLayoutListener(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.forceRefresh();
    }
}
