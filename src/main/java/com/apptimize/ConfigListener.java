package com.apptimize;

public interface ConfigListener {
  void onUpdate(AppStateListener update);
}
