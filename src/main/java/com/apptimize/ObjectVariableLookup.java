/*
 * A task that looks up a variable's value through Apptimize.resolveVariable and stores it in the
 * AtomicReference that the caller shares.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Resolves any variable's value for ObjectVariableFetch. */
class ObjectVariableLookup extends ApptimizeTask {
    final ObjectVariableFetch fetch;
    final AtomicReference returnValue;

    ObjectVariableLookup(final ObjectVariableFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // If the guard exists and its log call returns true, the lookup is skipped.
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, fetch.getName())) {
            return;
        }
        Object value = Apptimize.resolveVariable(fetch.apptimizeVar, fetch.options);
        // A null result is not stored, so the reference keeps whatever it held before.
        if (value != null) {
            returnValue.set(value);
        }
    }
}
