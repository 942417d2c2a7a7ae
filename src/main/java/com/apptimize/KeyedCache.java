package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private final Map<K, CacheEntry> entries;

    public KeyedCache(boolean overrides) {
        if (overrides) {
            this.entries = new WeakHashMap<K, CacheEntry>();
        } else {
            this.entries = new HashMap<K, CacheEntry>();
        }
    }

    public synchronized CachedValue getValue(K key) {
        CacheEntry param = this.entries.get(key);
        if (param != null) {
            return param.getValue();
        }
        return null;
    }

    public synchronized void put(K key, CachedValue variant) {
        this.entries.put(key, CacheEntry.ofValue(variant));
    }

    public synchronized List<CachedItem> getList(K key) {
        CacheEntry param = this.entries.get(key);
        if (param != null) {
            return param.getList();
        }
        return null;
    }

    public synchronized void putList(K key, List<CachedItem> variants) {
        this.entries.put(key, CacheEntry.ofList(variants));
    }

    public synchronized void remove(K key) {
        this.entries.remove(key);
    }

    public synchronized Collection<CachedValue> values() {
        Collection<CachedValue> result = new ArrayList<CachedValue>();
        for (CacheEntry param : this.entries.values()) {
            if (param.getValue() != null) {
                result.add(param.getValue());
            }
        }
        return result;
    }

    public synchronized Set<K> keys() {
        return this.entries.keySet();
    }
}
