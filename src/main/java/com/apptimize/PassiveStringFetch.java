package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class PassiveStringFetch extends VariableFetchTask<String> {
    @Override
    public String fetch() {
        final AtomicReference<String> ret = new AtomicReference<String>(null);
        SyncRunner.run(new PassiveStringLookup(this, ret));
        return ret.get();
    }
}
