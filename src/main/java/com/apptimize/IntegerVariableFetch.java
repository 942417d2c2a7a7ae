/*
 * Task that fetches an integer variable by running an IntegerVariableLookup through SyncRunner
 * with this task and a shared AtomicInteger.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerVariableFetch extends VariableFetchTask<Integer> {
    final String varName;
    final int defaultValue;
    final ApptimizeOptions options;

    IntegerVariableFetch(int defaultValue, String varName, ApptimizeOptions options) {
        this.varName = varName;
        this.defaultValue = defaultValue;
        this.options = options;
    }

    @Override
    public Integer fetch() {
        // Seeded with defaultValue, so the default comes back if the lookup leaves it unchanged.
        final AtomicInteger ret = new AtomicInteger(defaultValue);
        SyncRunner.run(new IntegerVariableLookup(this, ret));
        return ret.get();
    }
}
