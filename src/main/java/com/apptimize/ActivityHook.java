/*
 * Callback contract with a start notification and a notification carrying a host Activity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityHook {

    void onStart();

    void onActivity(Activity hostActivity);

}
