package com.apptimize;

import android.view.View;

/** Tracks the windows of dialogs and popups while they show. */
class HookInstallListener implements DialogListener {
    private final ViewManager owner;

    HookInstallListener(ViewManager owner, ViewManagerTag tag) {
        this.owner = owner;
    }

    @Override
    public void onShown(View root) {
        owner.onViewChanged(new ViewRef(root), root);
    }

    @Override
    public void onDismissed(View root) {
        owner.onViewRemoved(new ViewRef(root));
    }
}
