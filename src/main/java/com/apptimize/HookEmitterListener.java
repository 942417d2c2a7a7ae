package com.apptimize;

import android.app.Activity;

/** With method hooks, an activity is tracked from its creation on, so that the hooked calls of its set-up are seen. */
class HookEmitterListener implements ActivityLifecycleObserver {
    private final ViewManager owner;

    HookEmitterListener(ViewManager owner, ViewManagerTag tag) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        owner.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
