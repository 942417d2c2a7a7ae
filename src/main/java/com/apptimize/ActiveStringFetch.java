package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ActiveStringFetch extends VariableFetchTask<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> ret = new AtomicReference<String>(null);
        SyncRunner.run(new ActiveStringLookup(this, ret));
        return ret.get();
    }
}
