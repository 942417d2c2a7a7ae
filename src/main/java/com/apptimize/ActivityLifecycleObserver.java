/*
 * A listener with one method per Activity lifecycle step; ActivityMonitor.addListener takes
 * implementations of it.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleObserver {
  void onActivityCreated(Activity activity);
  void onActivityStarted(Activity activity);
  void onActivityResumed(Activity activity);
  void onActivityPaused(Activity activity);
  void onActivityStopped(Activity activity);
  void onActivitySaveInstanceState(Activity activity);
  void onActivityDestroyed(Activity activity);
}
