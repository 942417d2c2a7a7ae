package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;

/** A weak handle on a view, equal to every other handle on the same view. */
final class ViewRef {
    private final WeakReference<View> view;
    private final int hash;

    ViewRef(View view) {
        this.view = new WeakReference<View>(view);
        this.hash = System.identityHashCode(view);
    }

    View get() {
        return view.get();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewRef && (o == this || (get() != null && get() == ((ViewRef) o).get()));
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
