package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the info of the tests the user is in for TestInfoMapFetch. */
class TestInfoMapLookup extends ApptimizeTask {
    final TestInfoMapFetch fetch;
    final AtomicReference returnValue;

    TestInfoMapLookup(final TestInfoMapFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        final SdkSession core = Apptimize.session(fetch.getName());
        if (core != null) {
            returnValue.set(core.getTestInfos());
        }
    }
}
