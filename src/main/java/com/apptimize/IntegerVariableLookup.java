/*
 * A task that resolves an integer variable from the fetch's name, default value and options, and
 * hands the result back through the shared AtomicInteger.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Resolves an integer variable for IntegerVariableFetch. */
class IntegerVariableLookup extends ApptimizeTask {
    final IntegerVariableFetch fetch;
    final AtomicInteger returnValue;

    IntegerVariableLookup(final IntegerVariableFetch fetch, final AtomicInteger returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // When a call guard is set and its log call returns true, the task stops without
        // resolving, leaving the AtomicInteger unchanged.
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, fetch.getName())) {
            return;
        }
        Integer value = Apptimize.resolveVariable(ApptimizeVar.createInteger(fetch.varName, fetch.defaultValue), fetch.options);
        // A null result also leaves the earlier value in place.
        if (value != null) {
            returnValue.set(value);
        }
    }
}
