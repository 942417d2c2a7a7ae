/*
 * Task that runs a VariableLookup through SyncRunner for the given variable and returns the
 * ApptimizeVar it stores, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableFetch extends VariableFetchTask {
    final ApptimizeVar apptimizeVar;
    VariableFetch(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar fetch() {
        final AtomicReference<ApptimizeVar> ret = new AtomicReference<ApptimizeVar>();
        SyncRunner.run(new VariableLookup(this, ret));
        return ret.get();
    }
}
