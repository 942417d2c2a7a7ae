/*
 * Writes the running session's app token into the reference it shares with AppKeyFetch. It leaves
 * the reference untouched when no session is available.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the app key the session was started with for AppKeyFetch. */
class AppKeyLookup extends ApptimizeTask {
    final AppKeyFetch fetch;
    final AtomicReference returnValue;

    AppKeyLookup(final AppKeyFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // The result is null before setup, and while the gate skips calls, so the fetch then
        // returns null.
        final SdkSession core = Apptimize.session(fetch.getName());
        if (core != null) {
            returnValue.set(core.getAppToken());
        }
    }
}
