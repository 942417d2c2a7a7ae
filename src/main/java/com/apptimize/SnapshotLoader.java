package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Loads the state that storage holds when the current target is not an experiment config: the stored record, with no settings. */
final class SnapshotLoader {
    private SnapshotLoader() {
    }

    static Snapshot load(Database database, AppContext context) {
        UpdateRecord record = UpdateState.readBase(database, context);
        if (record == null) {
            return null;
        }
        return new Snapshot(record, new HashMap<String, KeyedSetting>(), new HashMap<String, KeyedSetting>(),
                new HashMap<String, Long>(), record.getParticipatingIds(), new HashSet<String>(), new ArrayList<EventRecord>());
    }
}
