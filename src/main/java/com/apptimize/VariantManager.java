/*
 * Evaluates variants against a configuration snapshot, keeps every per-variant match result and
 * the assignable subset, and reports each change. evaluate feeds earlier results into later
 * variants, stores both maps, sends each one through the reporter with a fresh checksum, and then
 * asks the settings store to sync. The store is wired to this object at construction and loads
 * stored values straight away. restore sets both maps without reporting, and publish sends only a
 * checksum that covers both maps.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

public class VariantManager implements Evaluator {

    static final String TAG = VariantManager.class.getSimpleName();

    // Strings are stored XOR-encoded and decoded once when the class loads
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private SettingsStore store;
    private EventHandler reporter;

    /**
     * Assignable results from the latest evaluate or restore. Other code in the package can read
     * or replace this field.
     */
    AssignmentSet assignments = new AssignmentSet();
    /**
     * Match result for each evaluated variant key, held as an unmodifiable copy that is replaced
     * as a whole.
     */
    private Map<String, Boolean> cachedResults = new HashMap<>();

    public VariantManager(ValueSupplier supplier, AppContext appContext) {

        store = new SettingsStore(this, supplier, appContext);
        store.register(SettingsStore.jsonSetting, new VariantSettingListener(this));
        // If a reflective method lookup fails, the failure is logged and the reporter is built
        // with no methods registered.
        try {
            this.reporter = new RequestBuilder(this)
                    .addMethod(STRINGS[2], VariantManager.class.getDeclaredMethod("", Map.class))
                    .addMethod(STRINGS[3], VariantManager.class.getDeclaredMethod("", Map.class))
                    .build(appContext.getAgentManager());
        } catch (NoSuchMethodException e) {
            Logger.errorTaggedWithThrowable(TAG, STRINGS[4], e);
            this.reporter = new RequestBuilder(this).build(appContext.getAgentManager());
        }

        // Runs after the store and reporter are set up.
        load();
    }

    @Override
    public long checksum() {

        // Folds two sub-checksums in a fixed order, results first and then assignments.
        Adler32 sig = new Adler32();
        DataCodec.updateChecksumWithLong(sig, DataCodec.checksumOfMap(cachedResults));
        DataCodec.updateChecksumWithLong(sig, DataCodec.checksumOfMap(assignments.asMap()));
        return sig.getValue();
    }

    @Override
    public void persist() {

        store.requestSync();
    }

    @Override
    public void publish() {

        reporter.sync(checksum());
    }

    @Override
    public void load() {

        store.loadValues();
    }

    public void evaluate(List<Variant> variants, ConfigSnapshot snapshot) {

        // Every validate call receives the assignments from the previous evaluation; the new ones
        // take effect only after the loop.
        Map<String, Boolean> currentAssignments = this.assignments.asMap();
        Map<String, Boolean> result = new HashMap<>();
        Map<String, Boolean> resolved = new HashMap<>();

        for (Variant v : variants) {
            // At each call the flags hold only the results of earlier variants, so list order
            // matters: a variant sees the results of those before it but not of those after.
            Boolean matches = v.validate(snapshot.withFlags(result), currentAssignments);
            // If two variants share a key, the later variant's result is kept.
            result.put(v.getKey(), matches);
            if (v.isAssignable(matches)) {
                resolved.put(v.getKey(), matches);
            }
        }

        // Results are saved before overrides, so the checksum sent with the results still covers
        // the previous assignments.
        saveResults(result);
        saveOverrides(resolved);
        persist();
    }

    private void saveResults(Map<String, Boolean> results) {

        cachedResults = Collections.unmodifiableMap(new HashMap<>(results));
        reporter.send(STRINGS[1], checksum(), results);
    }

    private void saveOverrides(Map<String, Boolean> overrides) {

        assignments = new AssignmentSet(overrides);
        // Overrides are wrapped in a one-element Object array, whereas saveResults passes its map
        // directly.
        reporter.send(STRINGS[0], checksum(), new Object[]{overrides});
    }

    void restore(Map<String, Boolean> results, Map<String, Boolean> overrides) {
        // Replaces both maps without calling the reporter or persist.
        cachedResults = Collections.unmodifiableMap(new HashMap<>(results));
        assignments = new AssignmentSet(overrides);
    }

    public Map<String, Boolean> getResults() {

        // Each call returns a new unmodifiable copy, so a later evaluation cannot change a map
        // that was already returned.
        HashMap<String, Boolean> results = new HashMap<>(cachedResults);
        return Collections.unmodifiableMap(results);
    }

    /**
     * XORs each char with a key chosen by position modulo 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
