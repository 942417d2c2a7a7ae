package com.apptimize;

import android.app.Activity;

// Told when the app goes to the background, comes back to the foreground, or first shows an activity after setup.
interface AppStateListener {
    void onBackgrounded();

    void onForegrounded(Activity activity);

    void onLaunched(Activity activity);
}
