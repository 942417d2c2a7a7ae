package com.apptimize;

import android.app.Activity;

// AppStateMonitor's activity listener: passes the starts and stops on to it.
final class ActivityLifecycleHandler implements ActivityCallbacks2 {
    final AppStateMonitor this$0;

    ActivityLifecycleHandler(AppStateMonitor this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this$0.handleActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this$0.handleStop(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
