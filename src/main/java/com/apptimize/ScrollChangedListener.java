package com.apptimize;

import android.view.ViewTreeObserver;

/** A window scrolled: the open session gets the screen again. */
class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    private final ViewManager owner;

    ScrollChangedListener(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        owner.flushSession();
    }
}
