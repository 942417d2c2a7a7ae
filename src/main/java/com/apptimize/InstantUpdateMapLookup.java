package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the instant updates and winners for InstantUpdateMapFetch. */
class InstantUpdateMapLookup extends ApptimizeTask {
    final InstantUpdateMapFetch fetch;
    final AtomicReference returnValue;

    InstantUpdateMapLookup(final InstantUpdateMapFetch fetch, final AtomicReference returnValue) {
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
            returnValue.set(core.getInstantUpdateInfos());
        }
    }
}
