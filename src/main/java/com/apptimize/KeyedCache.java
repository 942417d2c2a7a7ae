/*
 * Caches, per key, one entry that can hold a Tracker and a list of EventDispatchers, each set
 * independently through put or putList. Each setter updates the existing entry or creates one
 * holding only that value. Every method is synchronized on the cache, and with weakKeys an entry
 * disappears once its key is no longer strongly reachable.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private final Map<K, CacheEntry> entries;

    /**
     * With a HashMap the cache keeps its keys alive until remove is called for them.
     */
    public KeyedCache(boolean weakKeys) {
        if (weakKeys) {
            this.entries = new WeakHashMap<K, CacheEntry>();
        } else {
            this.entries = new HashMap<K, CacheEntry>();
        }
    }

    public synchronized Tracker getValue(K key) {
        CacheEntry param = this.entries.get(key);
        if (param != null) {
            return param.getValue();
        }
        return null;
    }

    public synchronized void put(K key, Tracker tracker) {
        CacheEntry entry = this.entries.get(key);
        if (entry != null) entry.value = tracker; else this.entries.put(key, CacheEntry.ofValue(tracker));
    }

    public synchronized List<EventDispatcher> getList(K key) {
        CacheEntry param = this.entries.get(key);
        if (param != null) {
            return param.getList();
        }
        return null;
    }

    public synchronized void putList(K key, List<EventDispatcher> dispatchers) {
        CacheEntry entry = this.entries.get(key);
        if (entry != null) entry.list = dispatchers; else this.entries.put(key, CacheEntry.ofList(dispatchers));
    }

    public synchronized void remove(K key) {
        this.entries.remove(key);
    }

    /**
     * Builds a new list, skipping entries whose tracker is null; later cache changes do not affect
     * it.
     */
    public synchronized Collection<Tracker> values() {
        Collection<Tracker> result = new ArrayList<Tracker>();
        for (CacheEntry param : this.entries.values()) {
            if (param.getValue() != null) {
                result.add(param.getValue());
            }
        }
        return result;
    }

    public synchronized Set<K> keys() {
        // Returns a copy, so callers can iterate while other threads change the cache.
        return new HashSet<K>(this.entries.keySet());
    }
}
