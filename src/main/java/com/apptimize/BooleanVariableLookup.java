package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/** Reads whether the named feature flag is on (false when unknown) for BooleanVariableFetch. */
class BooleanVariableLookup extends ApptimizeTask {
    final BooleanVariableFetch fetch;
    final AtomicBoolean returnValue;

    BooleanVariableLookup(final BooleanVariableFetch fetch, final AtomicBoolean returnValue) {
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
            returnValue.set(Boolean.TRUE.equals(core.getDelegate().getFeatureFlags().get(fetch.name)));
        }
    }
}
