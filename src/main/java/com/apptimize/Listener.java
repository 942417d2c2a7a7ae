package com.apptimize;

/** Callback of an EventSink2: told when an analytics session starts. */
interface Listener {
    void onSessionStarted();
}
