package com.apptimize;

import android.app.Activity;

// An activity that was created (started == false) or started, for the hooks of its class loader.
final class ActivityEvent {
    final Activity activity;
    final boolean started;

    ActivityEvent(Activity activity, boolean started) {
        this.activity = activity;
        this.started = started;
    }
}
