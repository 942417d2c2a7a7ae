package com.apptimize;

import android.app.Activity;

// Work that needs an Activity: run(activity) hands the activity to onActivity.
abstract class ActivityCallback implements ActivityListener {
    void run(Activity activity) {
        onActivity(activity);
    }
}
