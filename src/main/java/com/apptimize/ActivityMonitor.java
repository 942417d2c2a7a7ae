package com.apptimize;

import android.app.Activity;

// A source of activity lifecycle events: ActivityLifecycleObserver listeners, and ActivityEvents for the hooks.
interface ActivityMonitor {
    void addListener(ActivityLifecycleObserver listener);

    void dispatch(ActivityEvent event);

    // Follows a newly created activity.
    void trackActivity(Activity activity);
}
