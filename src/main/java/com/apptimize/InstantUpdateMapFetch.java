/*
 * Task whose fetch runs an InstantUpdateMapLookup through SyncRunner, handing it this task, with
 * its options, and a shared reference.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class InstantUpdateMapFetch extends VariableFetchTask<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> {
    final ApptimizeOptions options;

    InstantUpdateMapFetch(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> fetch() {
        final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> ret = new AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>>(null);
        SyncRunner.run(new InstantUpdateMapLookup(this, ret));
        // Returns the map the lookup stored, or null if it stored none.
        return ret.get();
    }
}
