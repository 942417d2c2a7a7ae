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
        final SdkSession core = Apptimize.session(fetch.getName());
        if (core != null) {
            returnValue.set(core.getAppToken());
        }
    }
}
