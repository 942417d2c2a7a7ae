package com.apptimize;

import android.app.Activity;

/** Follows the activities: the resumed one is attached and tracked, a paused one leaves the screen, a stopped one is detached. */
class EmitterListener implements ActivityCallbacks2 {
    private final ViewManager owner;

    EmitterListener(ViewManager owner, ViewManagerTag tag) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.onActivityCreated(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        owner.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        owner.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
