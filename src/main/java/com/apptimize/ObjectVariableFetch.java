/*
 * Task that fetches an untyped variable value by running an ObjectVariableLookup through
 * SyncRunner with this task and a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends the raw VariableFetchTask type, so fetch returns plain Object.
 */
final class ObjectVariableFetch extends VariableFetchTask {
    final ApptimizeVar apptimizeVar;
    final Object defaultValue;
    final ApptimizeOptions options;

    ObjectVariableFetch(Object defaultValue,
                               ApptimizeVar apptimizeVar,
                               ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object fetch() {
        // Seeded with defaultValue, which is returned unless the lookup stores another value.
        final AtomicReference<Object> ret = new AtomicReference<Object>(defaultValue);
        SyncRunner.run(new ObjectVariableLookup(this, ret));
        return ret.get();
    }
}
