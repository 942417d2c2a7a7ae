package com.apptimize;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

// The attached activities (the last one is current) and the callbacks waiting for an activity; thread-safe.
final class ActivityStack {
    private final List<Activity> activities = new ArrayList<Activity>();
    private final Queue<ActivityCallback> callbacks = new ArrayDeque<ActivityCallback>();

    synchronized void attach(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    synchronized void detach(Activity activity) {
        activities.remove(activity);
    }

    synchronized Activity getActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    synchronized void enqueue(ActivityCallback callback) {
        callbacks.add(callback);
    }

    // The next waiting callback, only while the given activity is the current one.
    synchronized ActivityCallback poll(Activity activity) {
        return activity != null && activity == getActivity() ? callbacks.poll() : null;
    }
}
