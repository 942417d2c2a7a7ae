/*
 * Fetches the current user id by running a UserIdLookup through SyncRunner and returning what the
 * lookup stored, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class UserIdFetch extends VariableFetchTask<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> ret = new AtomicReference<String>(null);
        SyncRunner.run(new UserIdLookup(this, ret));
        return ret.get();
    }
}
