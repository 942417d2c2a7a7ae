package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells the HTTP client when the device has no network, so that it skips requests. */
class ConnectivityMonitor {
    private final Context context;

    ConnectivityMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    /** True only when the system reports no connected network (unknown counts as online). */
    boolean isOffline() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }
}
