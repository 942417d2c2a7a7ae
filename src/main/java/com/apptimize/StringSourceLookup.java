package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the app key the session was started with for StringSourceFetch. */
class StringSourceLookup extends ApptimizeTask {
    final StringSourceFetch fetch;
    final AtomicReference returnValue;

    StringSourceLookup(final StringSourceFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, fetch.getName())) {
            return;
        }
        final SdkSession core = Apptimize.core;
        if (core != null) {
            returnValue.set(core.getAppToken());
        }
    }
}
