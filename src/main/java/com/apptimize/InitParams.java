package com.apptimize;

import android.content.Context;

/** What InitTask hands to the setup: the app's context, its app key and options. */
final class InitParams {
    final Context context;
    final String appKey;
    final ApptimizeOptions options;

    InitParams(Context context, String appKey, ApptimizeOptions options) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
    }
}
