/*
 * Task whose fetch runs a BooleanVariableLookup through SyncRunner, handing it this task and a
 * shared AtomicBoolean, and returns the value left there.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableFetch extends VariableFetchTask<Boolean> {
    final String name;
    final ApptimizeOptions options;

    BooleanVariableFetch(String anyName, ApptimizeOptions options) {
        this.name = anyName;
        this.options = options;
    }

    @Override
    public Boolean fetch() {
        // Starts at false, so false is returned if the lookup never sets it.
        final AtomicBoolean result = new AtomicBoolean(false);
        SyncRunner.run(new BooleanVariableLookup(this, result));
        return result.get();
    }
}
