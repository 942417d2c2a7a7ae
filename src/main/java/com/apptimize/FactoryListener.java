package com.apptimize;

import android.view.View;

/** A hooked method ran on a view that no tracker follows: its window root is new, so it is tracked. */
class FactoryListener {
    private final ViewManager owner;

    FactoryListener(ViewManager owner, ViewManagerTag tag) {
        this.owner = owner;
    }

    void onUntrackedView(View view) {
        View root = view.getRootView();
        owner.onViewChanged(new ViewRef(root), root);
    }
}
