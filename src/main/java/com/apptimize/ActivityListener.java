/*
 * Callback interface that receives an Activity through its single method.
 */
package com.apptimize;

import android.app.Activity;

public abstract interface ActivityListener {
  public abstract void onActivity(Activity activity);
}
