package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the id the SDK keeps for this device for PassiveStringFetch. */
class PassiveStringLookup extends ApptimizeTask {
    final PassiveStringFetch fetch;
    final AtomicReference returnValue;

    PassiveStringLookup(final PassiveStringFetch fetch, final AtomicReference returnValue) {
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
            returnValue.set(core.getDeviceId());
        }
    }
}
