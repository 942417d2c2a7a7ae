package com.apptimize;

import android.view.View;

/** Told when a dialog or popup window shows or goes away, with its window's root view. */
interface DialogListener {
    void onShown(View root);

    void onDismissed(View root);
}
