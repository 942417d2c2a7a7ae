package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the app's current user id for ActiveStringFetch. */
class ActiveStringLookup extends ApptimizeTask {
    final ActiveStringFetch fetch;
    final AtomicReference returnValue;

    ActiveStringLookup(final ActiveStringFetch fetch, final AtomicReference returnValue) {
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
            returnValue.set(core.getUserId());
        }
    }
}
