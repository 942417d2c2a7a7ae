/*
 * Reacts to app state changes for an ExperimentManager and does nothing once the manager is shut
 * down. Going to the background logs the session, flushes the event sink and lowers the pending
 * count by one. Going to the foreground or launching logs the session and raises the count by one.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements AppStateListener {
    final ExperimentManager owner;

    ActivityLifecycleListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBackgrounded() {
        if (owner.shutdown) return;
        owner.sessionLog.onBackground();
        owner.eventSink.flush();
        owner.adjustPending(-1);
    }

    @Override
    public void onForegrounded(Activity activity) {
        if (owner.shutdown) return;
        owner.sessionLog.onForeground();

        // On foreground, state is refreshed only when tracking is off or the activity's process is
        // explicitly enabled.
        if (!owner.trackingEnabled || ProcessNames.isExplicitlyEnabled(activity)) {
            owner.refreshState();
        }

        owner.adjustPending(1);
    }

    @Override
    public void onLaunched(Activity activity) {
        if (owner.shutdown) return;
        owner.sessionLog.onForeground();
        owner.adjustPending(1);
    }
}
