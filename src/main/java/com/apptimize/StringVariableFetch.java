/*
 * Task that fetches a string variable by running a StringVariableLookup through SyncRunner with
 * this task and a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableFetch extends VariableFetchTask<String> {
    final String varName;
    final String defaultValue;
    final ApptimizeOptions options;

    StringVariableFetch(String defaultValue,
                               String varName,
                               ApptimizeOptions options) {
        this.varName = varName;
        this.defaultValue = defaultValue;
        this.options = options;
    }

    @Override
    public String fetch() {
        // Seeded with defaultValue, so the default, possibly null, is returned if the lookup
        // stores nothing.
        final AtomicReference<String> ret = new AtomicReference<String>(defaultValue);
        SyncRunner.run(new StringVariableLookup(this, ret));
        return ret.get();
    }
}
