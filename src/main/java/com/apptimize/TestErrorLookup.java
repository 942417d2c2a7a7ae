package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Runs a code-block test for TestErrorFetch: the chosen variant, or baseline() while the SDK is gated or not started; keeps its RuntimeException. */
class TestErrorLookup extends ApptimizeTask {
    final TestErrorFetch fetch;
    final AtomicReference<RuntimeException> returnValue;

    TestErrorLookup(final TestErrorFetch fetch, final AtomicReference<RuntimeException> returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        final SdkSession core = Apptimize.session(fetch.testName);
        if (core == null) {
            try {
                fetch.test.baseline();
            } catch (RuntimeException e) {
                returnValue.set(e);
            }
            return;
        }
        returnValue.set(core.runTestMethod(fetch.testName, fetch.test));
    }
}
