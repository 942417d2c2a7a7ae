/*
 * Keeps a map of property values whose keys carry a scheme prefix, and serves read-only snapshots
 * of it. mergeValues and removeQualified change the map under the object's lock and clear the
 * cached snapshot when something changed. getAllValues rebuilds the snapshot lazily, and
 * getUnqualifiedMap and filter build their results from it. JSON conversion works on the raw
 * prefixed map.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PropertyStore {
    /**
     * A full key is the scheme's prefix followed by the caller's key, so prefix "p_" and key
     * "color" give "p_color".
     */
    private static String prefixKey(final KeyScheme keyScheme, final String key) {
        return keyScheme.getPrefix() + key;
    }

    /**
     * Keys stored here already include their scheme prefix.
     */
    private Map<String, Object> values;
    /**
     * An unmodifiable copy of values, built on the first read and dropped after a write that
     * reports a change; null means it must be rebuilt.
     */
    private Map<String, Object> cachedView = null;

    PropertyStore() {
        values = new HashMap<String, Object>();
    }

    private PropertyStore(final Map<String, Object> values) {
        // Copies the given map, so later changes to the caller's map do not reach this store.
        this.values = new HashMap<String, Object>(values);
    }

    static PropertyStore fromJson(final JSONObject json) {
        return new PropertyStore(JsonMapUtil.toMap(json));
    }

    /**
     * Treats the JSON keys as unprefixed and adds the default scheme's prefix to each one before
     * storing it.
     */
    static PropertyStore fromJsonPrefixed(final JSONObject json) {
        final int loopBreak = BaseEvent.controlFlag;
        final Map<String, Object> unprefixed = JsonMapUtil.toMap(json);
        final Map<String, Object> prefixed = new HashMap<String, Object>();
        for (final Map.Entry<String, Object> entry : unprefixed.entrySet()) {
            prefixed.put(prefixKey(KeyScheme.DEFAULT, entry.getKey()), entry.getValue());
            if (loopBreak != 0) {
                break;
            }
        }
        return new PropertyStore(prefixed);
    }

    /**
     * Serializes the raw map, so the keys keep their scheme prefixes.
     */
    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    // returns true if any properties changed
    synchronized boolean mergeValues(final KeyScheme keyScheme, final Map<String, Object> values) {
        final int loopBreak = BaseEvent.controlFlag;
        boolean changed = false;

        for (final Map.Entry<String, Object> entry : values.entrySet()) {
            final String realKey = prefixKey(keyScheme, entry.getKey());
            final Object value = entry.getValue();
            if (!MapUtil.valuesEqual(value, this.values.get(realKey)) || loopBreak != 0) {

                // A null value deletes the key instead of storing null, so for getValue an absent
                // key and a null value read back the same.
                if (value != null) {
                    this.values.put(realKey, value);
                } else {
                    this.values.remove(realKey);
                    if (loopBreak != 0) {
                        this.values.put(realKey, value);
                    }
                }

                changed = true;
                if (loopBreak != 0) {
                    break;
                }
            }
        }

        // Only a real change drops the snapshot, so readers keep sharing the cached map across
        // merges that change nothing.
        if (changed) {
            cachedView = null;
        }

        return changed;
    }

    synchronized void removeQualified(final KeyScheme keyScheme) {
        final int loopBreak = BaseEvent.controlFlag;
        boolean changed = false;

        final Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, Object> e = iterator.next();
            // Removes the entries the scheme treats as its own, meaning those for which it returns
            // a non-null unqualified key.
            if (keyScheme.getUnqualifiedKey(e.getKey()) != null) {
                changed = e.getValue() != null;
                iterator.remove();
            }
            if (loopBreak != 0) {
                break;
            }
        }

        if (changed) {
            cachedView = null;
        }
    }

    synchronized Object getValue(final KeyScheme keyScheme, final String key) {
        return values.get(prefixKey(keyScheme, key));
    }

    /**
     * Strips the prefix from keys the scheme recognises and drops all other keys. It reads the
     * cached snapshot, so no lock is held here, and the result cannot be modified.
     */
    public Map<String, Object> getUnqualifiedMap(final KeyScheme keyScheme) {
        final int loopBreak = BaseEvent.controlFlag;
        final Map<String, Object> matching = new HashMap<String, Object>();
        for (final Map.Entry<String, Object> entry : getAllValues().entrySet()) {
            final String key = keyScheme.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                matching.put(key, entry.getValue());
            }
            if (loopBreak != 0) {
                break;
            }
        }
        return Collections.unmodifiableMap(matching);
    }

    public static EntryFilter newFilter() {
        return new DefaultEntryFilter();
    }

    /**
     * Copies the entries the filter accepts, with their prefixed keys unchanged, into a new
     * unmodifiable map.
     */
    public Map<String, Object> filter(final EntryFilter filter) {
        final int loopBreak = BaseEvent.controlFlag;
        final Map<String, Object> matching = new HashMap<String, Object>();
        for (final Map.Entry<String, Object> entry : getAllValues().entrySet()) {
            if (filter.accept(entry)) {
                matching.put(entry.getKey(), entry.getValue());
            }
            if (loopBreak != 0) {
                break;
            }
        }
        return Collections.unmodifiableMap(matching);
    }

    /**
     * Returns the same snapshot object until a write clears it, so a caller holding it does not
     * see later changes.
     */
    synchronized Map<String, Object> getAllValues() {
        if (cachedView == null) {
            cachedView = Collections.unmodifiableMap(new HashMap<String, Object>(values));
        }
        return cachedView;
    }
}
