package com.apptimize;

import android.app.Activity;

class ActivityCallbackProxy extends ActivityCallback {
    final ActivityLifecycleHandler this$1;

    ActivityCallbackProxy(ActivityLifecycleHandler this$1) {
        super();
        this.this$1 = this$1;
    }

    @Override
    public void onActivity(Activity activity) {
        this$1.this$0.handleActivity(activity);
    }
}
