package com.apptimize;

/** Runs before every connection the SDK opens: tags the thread's traffic so that it is accounted to the SDK. */
final class NetworkGuard {
    private NetworkGuard() {
    }

    static void beforeConnect() {
        ProcessNames.tagThreadForTraffic();
    }
}
