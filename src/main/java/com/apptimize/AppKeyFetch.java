/*
 * Returns the running session's app key by running AppKeyLookup and reading the reference it
 * fills. The result is null when there is no session.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AppKeyFetch extends VariableFetchTask<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> ret = new AtomicReference<String>(null);
        SyncRunner.run(new AppKeyLookup(this, ret));
        return ret.get();
    }
}
