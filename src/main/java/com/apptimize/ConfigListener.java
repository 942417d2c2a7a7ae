package com.apptimize;

public interface ConfigListener {
  void onUpdate(ConfigUpdate update);
}
