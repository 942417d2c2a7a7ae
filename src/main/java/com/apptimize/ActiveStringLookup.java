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
        final SdkSession core = Apptimize.session(fetch.getName());
        if (core != null) {
            returnValue.set(core.getUserId());
        }
    }
}
