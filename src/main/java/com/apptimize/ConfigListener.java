/*
 * Lets callers register an AppStateListener through its single addListener method.
 */
package com.apptimize;

public interface ConfigListener {
  void addListener(AppStateListener listener);
}
