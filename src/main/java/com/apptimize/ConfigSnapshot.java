/*
 * Holds an immutable snapshot of a config's state: its value provider, values, overrides, flags,
 * segments, tags, SDK settings and version. The constructor copies each map and list it is given,
 * so changes the caller later makes to those outer collections don't reach the snapshot. The
 * with-methods derive a new snapshot that differs in one field and leave this one unchanged.
 * equals compares all eight fields, and hashCode draws on a subset of that data that stays
 * consistent with it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigSnapshot {

    private final ValueProvider source;
    private final Map<String, Object> values;
    private final Map<String, Object> overrides;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> segments;
    private final Map<String, Set<String>> tags;
    private final SdkSettings context;
    private final int version;

    public ConfigSnapshot(
            ValueProvider source,
            Map<String, Object> values,
            Map<String, Object> overrides,
            Map<String, Boolean> flags,
            List<Map<String, Object>> segments,
            Map<String, Set<String>> tags,
            SdkSettings context,
            int version)
    {
        this.source = source;
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.overrides = Collections.unmodifiableMap(new HashMap<>(overrides));
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        // Each segment map is copied as well, so both the list and its maps are detached from the
        // caller's. The sets inside tags are not copied.
        List<Map<String, Object>> copySegments = new ArrayList<>();
        for (Map<String, Object> segment : segments) {
            copySegments.add(new HashMap<>(segment));
        }
        this.segments = Collections.unmodifiableList(copySegments);
        this.tags = Collections.unmodifiableMap(new HashMap<>(tags));
        this.version = version;
        this.context = context;
    }

    /**
     * The current fields pass back through the constructor and are copied again; only flags
     * differs. withTags and withVersion work the same way.
     */
    public ConfigSnapshot withFlags(Map<String, Boolean> flags) {
        return new ConfigSnapshot(source, values, overrides, flags, segments, tags, context, version);
    }

    public ConfigSnapshot withTags(Map<String, Set<String>> tags) {
        return new ConfigSnapshot(source, values, overrides, flags, segments, tags, context, version);
    }

    public ConfigSnapshot withVersion(int version) {
        return new ConfigSnapshot(source, values, overrides, flags, segments, tags, context, version);
    }

    public ValueProvider getSource() {
        return source;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Map<String, Object> getOverrides() {
        return overrides;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public Map<String, Set<String>> getTags() {
        return tags;
    }

    public SdkSettings getContext() {
        return context;
    }

    public List<Map<String, Object>> getSegments() {
        return segments;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConfigSnapshot))
            return false;

        ConfigSnapshot o = (ConfigSnapshot) obj;

        // values and overrides are compared through MapUtil.mapsEqual, and the other fields by
        // their own equals.
        return source.equals(o.getSource())
                && MapUtil.mapsEqual(values, o.getValues())
                && MapUtil.mapsEqual(overrides, o.getOverrides())
                && flags.equals(o.getFlags())
                && segments.equals(o.getSegments())
                && tags.equals(o.getTags())
                && context.equals(o.getContext())
                && version == o.getVersion();
    }

    @Override
    public int hashCode() {
        // Only the key sets of values and overrides go into the hash, not their values; the other
        // six fields are hashed whole.
        return Arrays.hashCode(new Object[]{source, values.keySet(), overrides.keySet(), flags, segments, tags, context, version});
    }

    private static final String toStringFormat;

    static {
        // The format text for toString is built once at class load. Each character is XORed with a
        // key chosen by its index modulo 5, and the result is interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        toStringFormat = new String(chars).intern();
    }

    @Override
    public String toString() {
        // The format receives Object's toString of this snapshot, then source, values, overrides,
        // flags, segments and version; tags and context are not passed.
        return String.format(toStringFormat, super.toString(), source, values, overrides, flags, segments, version);
    }
}
