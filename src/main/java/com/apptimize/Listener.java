package com.apptimize;

/** Callback of an AnalyticsSink: told when an analytics session starts. */
interface Listener {
    void onSessionStarted();
}
