package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Gathers the key-list URLs (tag keys) that conditions read, as resolved against one snapshot. */
class KeyCollector {
    private final ConfigSnapshot snapshot;
    private final Set<String> requested = new HashSet<String>();

    KeyCollector(ConfigSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    void collect(List<Condition> conditions) {
        if (conditions != null) {
            for (Condition condition : conditions) {
                requested.addAll(condition.keysFor(snapshot));
            }
        }
    }

    Set<String> getRequested() {
        return Collections.unmodifiableSet(requested);
    }
}
