/*
 * Activity callback that passes the JSON configuration captured at construction, together with the
 * activity it receives, to the view manager reached through the stored manager callbacks.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygCallback extends ActivityCallback {

    final ManagerCallbacks managerCallbacks;
    final JSONObject setWysiwygData;

    WysiwygCallback(final ManagerCallbacks managerCallbacks, final JSONObject data) {
        super();
        this.managerCallbacks = managerCallbacks;
        this.setWysiwygData = data;
    }

    @Override
    public void onActivity(final Activity activity) {
        managerCallbacks.viewManager.handleConfig(activity, setWysiwygData);
    }
}
