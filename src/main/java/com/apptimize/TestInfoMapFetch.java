/*
 * Task that gets the test info map by running a TestInfoMapLookup through SyncRunner with this
 * task, and its options, and a shared reference.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoMapFetch extends VariableFetchTask<Map<String, ApptimizeTestInfo>> {
    final ApptimizeOptions options;

    TestInfoMapFetch(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeTestInfo> fetch() {
        final AtomicReference<Map<String, ApptimizeTestInfo>> ret = new AtomicReference<Map<String, ApptimizeTestInfo>>(null);
        SyncRunner.run(new TestInfoMapLookup(this, ret));
        // Null unless the lookup stored a map.
        return ret.get();
    }
}
