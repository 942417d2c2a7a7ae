package com.apptimize;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Counts the started activities and tells its AppStateListeners when the app goes to the foreground or background.
final class AppStateMonitor implements ConfigListener {
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();
    private int started;
    private boolean launched;
    private boolean recreating;

    AppStateMonitor(ActivityMonitor monitor) {
        monitor.addListener(new ActivityLifecycleHandler(this));
    }

    @Override
    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    // An activity started: the first started one brings the app to the foreground.
    void handleStart(Activity activity) {
        boolean first;
        synchronized (this) {
            if (started++ != 0) return;
            if (recreating) {
                recreating = false;
                return;
            }
            first = !launched;
            launched = true;
        }
        for (AppStateListener listener : listeners) {
            if (first) listener.onLaunched(activity);
            else listener.onForegrounded(activity);
        }
    }

    // An activity stopped: with none left started the app is in the background, unless it is being recreated.
    void handleStop(Activity activity) {
        synchronized (this) {
            if (started == 0 || --started != 0) return;
            if (activity.isChangingConfigurations()) {
                recreating = true;
                return;
            }
        }
        for (AppStateListener listener : listeners) {
            listener.onBackgrounded();
        }
    }
}
