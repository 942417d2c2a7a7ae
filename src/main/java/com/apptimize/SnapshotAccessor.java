/*
 * Thin wrapper that returns the tag map of the UserTagManager it was built with; getSnapshot
 * passes on whatever getTags returns.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class SnapshotAccessor {

    final UserTagManager manager;

    public SnapshotAccessor(UserTagManager manager) {
        this.manager = manager;
    }

    public Map<String, Set<String>> getSnapshot() {
        return manager.getTags();
    }
}
