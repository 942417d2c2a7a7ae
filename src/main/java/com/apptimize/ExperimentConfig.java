/*
 * Immutable model of one experiment definition that is built from a JSON object, written back to
 * one, and walked as a node of a Rule tree. fromJson checks the format version, the name and the
 * keys, parses the nested rule, variable, test and variant objects with the given AppContext, and
 * passes everything to the private constructor, which keeps frozen copies of the lists. toJson
 * writes the same fields back and leaves out optional lists that are empty. Query methods such as
 * getVariant and getChanges send a collector through matches, which hands this object to the
 * visitor. getChildren joins the four child lists into one flat list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig extends Target implements ItemListProvider, Rule {

    /**
     * Equals 4 on every parsed instance and -1 on the placeholder.
     */
    private final int formatVersion;
    private final String name;
    /**
     * Returned by getSequence; read from JSON with no range check.
     */
    private final int sequence;
    private final List<String> tags;
    /**
     * On every parsed instance, non-empty and free of null or empty entries.
     */
    private final List<String> keys;
    /**
     * Supplies the conditions returned by getReady and writes its own fields in toJson.
     */
    private final RuleContext source;
    /**
     * Supplies the conditions returned by getPending and writes its own fields in toJson.
     */
    private final EventSink targeting;
    private final List<RemoteConfig> rules;
    private final List<VariableEntry> variables;
    private final List<TestEntry> tests;
    private final List<Variant> variants;
    /**
     * fromJson reads indices 9 to 21 and toJson reads 0 to 8, so the two methods never share a
     * slot.
     */
    private static final String[] STRINGS;

    // XOR-decodes the string constants
    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        final String[] strings = new String[encoded.length];
        // Each entry is processed on its own, with the key cycle restarting at position 0. Its
        // interned result lands at the same index, so STRINGS keeps the length and order of the
        // encoded array.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                char xorKey;
                switch (i % 5) {
                    case 0:
                        xorKey = 19;
                        break;
                    case 1:
                        xorKey = 80;
                        break;
                    case 2:
                        xorKey = 50;
                        break;
                    case 3:
                        xorKey = 113;
                        break;
                    default:
                        xorKey = 23;
                        break;
                }
                chars[i] = (char) (chars[i] ^ xorKey);
                i++;
            }
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
    }

    /**
     * Placeholder: the numbers are -1 and every reference, the lists included, is null.
     */
    public ExperimentConfig() {
        this.formatVersion = -1;
        this.name = null;
        this.sequence = -1;
        this.tags = null;
        this.keys = null;
        this.source = null;
        this.targeting = null;
        this.rules = null;
        this.variables = null;
        this.tests = null;
        this.variants = null;
    }

    private ExperimentConfig(int formatVersion, String name, int sequence, List<String> tags,
                             List<String> keys, RuleContext source, EventSink targeting, List<RemoteConfig> rules,
                             List<VariableEntry> variables, List<TestEntry> tests, List<Variant> variants) {
        this.formatVersion = formatVersion;
        this.name = name;
        this.sequence = sequence;
        // Copies into unmodifiable lists, so later changes to the caller's lists do not show here,
        // and callers of the getters cannot modify them.
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
        this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
        this.source = source;
        this.targeting = targeting;
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
        this.variables = Collections.unmodifiableList(new ArrayList<>(variables));
        this.tests = Collections.unmodifiableList(new ArrayList<>(tests));
        this.variants = Collections.unmodifiableList(new ArrayList<>(variants));
    }

    public static ExperimentConfig fromJson(JSONObject src, AppContext ctx) {
        try {
            final boolean b = RuntimeFlags.active;
            // getInt throws JSONException when the key is absent or not numeric; the catch below
            // rethrows it unchanged.
            int formatVersion = src.getInt(STRINGS[14]);

            // Only format version 4 is accepted; any other value fails the whole parse.
            if (formatVersion != 4) {
                throw new MissingKeyException(STRINGS[11]);
            }

            String name = src.getString(STRINGS[19]);

            // An empty name is rejected as well as a missing one.
            if (name == null || "".equals(name)) {
                throw new MissingKeyException(STRINGS[20]);
            }

            // Required, with no default.
            int sequence = src.getInt(STRINGS[10]);

            List<String> tags = new ArrayList<>();
            // optJSONArray yields null for an absent key, which leaves tags empty.
            JSONArray tagsArray = src.optJSONArray(STRINGS[13]);
            if (tagsArray != null) {
                for (int i = 0; i != tagsArray.length(); i++) {
                    tags.add(tagsArray.getString(i));
                    if (b) {
                        Flags.enabled = !Flags.enabled;
                        break;
                    }
                }
            }

            List<String> keys = new ArrayList<>();
            // Unlike tags, keys are required: getJSONArray throws if the array is absent.
            JSONArray keysArray = src.getJSONArray(STRINGS[15]);

            for (int i = 0; i != keysArray.length(); i++) {
                String key = keysArray.getString(i);
                // A single null or empty key aborts the parse rather than being skipped.
                if (key != null && !"".equals(key)) {
                    keys.add(key);
                } else {
                    throw new MissingKeyException(STRINGS[12]);
                }
                if (b) {
                    break;
                }
            }
            // An empty keys array also fails, so every parsed config has at least one key.
            if (keys.size() == 0) {
                throw new MissingKeyException(STRINGS[17]);
            }

            // Both parsers read from the whole src object, not from a nested one.
            RuleContext source = RuleContext.fromJson(src, ctx);
            EventSink targeting = EventSink.fromJson(src, ctx);

            List<RemoteConfig> rules = new ArrayList<>();
            // Each of the four optional child arrays is parsed element by element with ctx. An
            // element that is not a JSON object makes getJSONObject throw and fails the parse.
            JSONArray rulesArray = src.optJSONArray(STRINGS[18]);
            if (rulesArray != null) {
                for (int i = 0; i != rulesArray.length(); i++) {
                    rules.add(RemoteConfig.parse(rulesArray.getJSONObject(i), ctx));
                    if (b) {
                        break;
                    }
                }
            }

            List<VariableEntry> variables = new ArrayList<>();
            JSONArray varsArray = src.optJSONArray(STRINGS[16]);
            if (varsArray != null) {
                for (int i = 0; i != varsArray.length(); i++) {
                    variables.add(VariableEntry.fromJson(varsArray.getJSONObject(i), ctx));
                    if (b) {
                        break;
                    }
                }
            }

            List<TestEntry> tests = new ArrayList<>();
            JSONArray testArray = src.optJSONArray(STRINGS[9]);
            if (testArray != null) {
                for (int i = 0; i != testArray.length(); i++) {
                    tests.add(TestEntry.fromJson(testArray.getJSONObject(i), ctx));
                    if (b) {
                        break;
                    }
                }
            }

            List<Variant> variants = new ArrayList<>();
            JSONArray variantsArray = src.optJSONArray(STRINGS[21]);
            if (variantsArray != null) {
                for (int i = 0; i < variantsArray.length(); i++) {
                    variants.add(Variant.fromJson(variantsArray.getJSONObject(i), ctx));
                    if (b) {
                        break;
                    }
                }
            }

            return new ExperimentConfig(formatVersion, name, sequence, tags, keys, source, targeting, rules, variables, tests, variants);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        try {
            final boolean b = RuntimeFlags.active;

            JSONObject output = new JSONObject();
            // Version, name and sequence are always written.
            output.put(STRINGS[2], formatVersion);
            output.put(STRINGS[5], name);
            output.put(STRINGS[8], sequence);

            // An empty tags list is left out. fromJson reads an absent array back as empty, so the
            // round trip keeps it empty.
            if (!tags.isEmpty()) {
                JSONArray tagsArray = new JSONArray();
                for (String tag : tags) {
                    tagsArray.put(tag);
                    if (b) {
                        break;
                    }
                }
                output.put(STRINGS[4], tagsArray);
            }

            // keys is always written, which matches fromJson's requirement.
            JSONArray keysArray = new JSONArray();
            for (String key : keys) {
                keysArray.put(key);
                if (b) {
                    break;
                }
            }
            output.put(STRINGS[1], keysArray);
            // Source and targeting add their fields straight into output rather than into a nested
            // object.
            source.writeTo(output);
            targeting.writeTo(output);

            // As with tags, each child list is written only when it is non-empty.
            if (!rules.isEmpty()) {
                JSONArray rulesArray = new JSONArray();
                for (RemoteConfig rule : rules) {
                    rulesArray.put(rule.toJson());
                    if (b) {
                        break;
                    }
                }
                output.put(STRINGS[7], rulesArray);
            }
            if (!variables.isEmpty()) {
                JSONArray variablesOutput = new JSONArray();
                for (VariableEntry variable : variables) {
                    variablesOutput.put(variable.toJson());
                    if (b) {
                        break;
                    }
                }
                output.put(STRINGS[3], variablesOutput);
            }

            if (!tests.isEmpty()) {
                JSONArray testsOutput = new JSONArray();
                for (TestEntry test : tests) {
                    testsOutput.put(test.toJson());
                    if (b) {
                        break;
                    }
                }
                output.put(STRINGS[6], testsOutput);
            }
            if (!variants.isEmpty()) {
                JSONArray variantsOutput = new JSONArray();
                for (Variant variant : variants) {
                    variantsOutput.put(variant.toJson());
                    if (b) {
                        break;
                    }
                }
                output.put(STRINGS[0], variantsOutput);
            }

            return output;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public List<String> getKeys() {
        return keys;
    }

    /**
     * Delegates to the parsed RuleContext's conditions.
     */
    @Override
    public List<Condition> getReady() {
        return source.getConditions();
    }

    /**
     * Delegates to the parsed EventSink's conditions.
     */
    @Override
    public List<Condition> getPending() {
        return targeting.getConditions();
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public List<VariableEntry> getVariables() {
        return variables;
    }

    /**
     * VariantLookup receives this config, the id and a shared reference. The result is whatever it
     * stored there during the visit, or null if it stored nothing.
     */
    public Variant getVariant(long variantId) {
        final AtomicReference<Variant> result = new AtomicReference<>();
        matches(new LookupHandler(new VariantLookup(this, variantId, result)));
        return result.get();
    }

    @Override
    public List<Change> getChanges() {
        // A fresh list on each call, filled by ListItemCollector while CompositeHandler runs the
        // visit.
        final ArrayList<Change> list = new ArrayList<>();
        matches(new CompositeHandler(new ListItemCollector(this, list)));
        return list;
    }

    public List<TestEntry> getTests() {
        return tests;
    }

    /** The test of this id, or null. */
    public TestEntry getTest(Long id) {
        // Linear scan in list order; the first test whose id equals the argument wins.
        for (TestEntry test : tests) {
            if (test.getId().equals(id)) {
                return test;
            }
        }
        return null;
    }

    public List<Variant> getResultList() {
        final ArrayList<Variant> list = new ArrayList<>();
        // Same pattern as getChanges, with VariantCollector filling the list.
        matches(new CompositeHandler(new VariantCollector(this, list)));
        return list;
    }

    public List<ActionRule> getItemRecords() {
        final ArrayList<ActionRule> list = new ArrayList<>();
        // Same pattern as getChanges, with ItemRecordCollector filling the list.
        matches(new CompositeHandler(new ItemRecordCollector(this, list)));
        return list;
    }

    @Override
    public boolean matches(RuleVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Rule> getChildren() {
        // The order is fixed: rules, then variables, tests and variants. The list is rebuilt and
        // wrapped as unmodifiable on each call.
        final ArrayList<Rule> children = new ArrayList<>();
        children.addAll(rules);
        children.addAll(variables);
        children.addAll(tests);
        children.addAll(variants);
        return Collections.unmodifiableList(children);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable leaves as it is.
        // Declaring a RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
