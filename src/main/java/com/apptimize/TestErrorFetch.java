/*
 * Task whose fetch runs a TestErrorLookup through SyncRunner for the given test, name and options.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestErrorFetch extends VariableFetchTask<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestErrorFetch(ApptimizeTest test,
                          String testName,
                          ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException fetch() {
        // Starts empty: null means the lookup stored no exception.
        final AtomicReference<RuntimeException> ret = new AtomicReference<RuntimeException>();
        SyncRunner.run(new TestErrorLookup(this, ret));
        // The exception is returned to the caller, not thrown here.
        return ret.get();
    }
}
