package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, across runs, which tests the user took part in (and with which variant index) and when each enrolled
 * test was first applied; stored through SettingsStore as {test id: [variant index or -1, apply time or -1]}.
 */
public class InstantUpdateStore implements Evaluator, Setting<JSONObject> {
    private final SettingsStore store;
    // participations stored by earlier runs, as loaded at start
    private final Map<Long, Integer> previous = new HashMap<Long, Integer>();
    private final Map<Long, Integer> participations = new HashMap<Long, Integer>();
    private final Map<Long, Long> applyTimes = new HashMap<Long, Long>();
    private boolean dirty;

    public InstantUpdateStore(ValueSupplier storage, AppContext context) {
        store = new SettingsStore(this, storage, context);
        store.register(SettingsStore.jsonSetting, this);
        load();
        synchronized (this) {
            previous.putAll(participations);
        }
    }

    /** Notes the first time each test enrolled in the snapshot is applied. */
    synchronized void update(Snapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Long id : snapshot.getExperimentIds()) {
            if (!applyTimes.containsKey(id)) {
                applyTimes.put(id, now);
                dirty = true;
            }
        }
        persist();
    }

    /** Records that the user took part in a test; true when an earlier run had already recorded it with this variant. */
    synchronized boolean recordParticipation(long testId, int variantIndex) {
        Integer before = participations.put(testId, variantIndex);
        if (before == null || before != variantIndex) {
            dirty = true;
            persist();
        }
        Integer earlier = previous.get(testId);
        return earlier != null && earlier == variantIndex;
    }

    synchronized Map<Long, Long> getApplyTimes() {
        return Collections.unmodifiableMap(new HashMap<Long, Long>(applyTimes));
    }

    /** Whether the user took part in the test. */
    synchronized boolean lookup(long testId) {
        return participations.containsKey(testId);
    }

    @Override
    public synchronized long checksum() {
        Adler32 sum = new Adler32();
        DataCodec.updateChecksumWithLong(sum, DataCodec.checksumOfMap(participations));
        DataCodec.updateChecksumWithLong(sum, DataCodec.checksumOfMap(applyTimes));
        return sum.getValue();
    }

    @Override
    public void load() {
        store.loadValues();
    }

    @Override
    public synchronized void persist() {
        if (dirty) {
            store.requestSync();
        }
    }

    /** Called once the state was saved. */
    @Override
    public synchronized void publish() {
        dirty = false;
    }

    @Override
    public String name() {
        return InstantUpdateStore.class.getSimpleName();
    }

    @Override
    public synchronized JSONObject get() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<Long, Integer> entry : participations.entrySet()) {
            Long time = applyTimes.get(entry.getKey());
            json.put(String.valueOf(entry.getKey()), new JSONArray().put(entry.getValue()).put(time == null ? -1L : time));
        }
        for (Map.Entry<Long, Long> entry : applyTimes.entrySet()) {
            if (!participations.containsKey(entry.getKey())) {
                json.put(String.valueOf(entry.getKey()), new JSONArray().put(-1).put(entry.getValue()));
            }
        }
        return json;
    }

    @Override
    public synchronized void set(JSONObject value) {
        participations.clear();
        applyTimes.clear();
        if (value == null) {
            return;
        }
        for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray entry = value.optJSONArray(key);
            if (entry == null) {
                continue;
            }
            try {
                long id = Long.parseLong(key);
                int variantIndex = entry.optInt(0, -1);
                long time = entry.optLong(1, -1L);
                if (variantIndex >= 0) {
                    participations.put(id, variantIndex);
                }
                if (time >= 0) {
                    applyTimes.put(id, time);
                }
            } catch (NumberFormatException e) {
                Logger.warningWithThrowable(name(), key, e);
            }
        }
    }

    @Override
    public synchronized boolean isCleared() {
        return participations.isEmpty() && applyTimes.isEmpty();
    }
}
