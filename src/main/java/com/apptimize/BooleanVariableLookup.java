/*
 * Task that writes into a shared AtomicBoolean whether the named flag is on for the session found
 * by name.
 */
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
        final SdkSession core = Apptimize.session(fetch.getName());
        // With no session the AtomicBoolean keeps whatever it held. Boolean.TRUE.equals maps a
        // missing or false flag to false.
        if (core != null) {
            returnValue.set(Boolean.TRUE.equals(core.getExperimentManager().getFeatureFlags().get(fetch.name)));
        }
    }
}
