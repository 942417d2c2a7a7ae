package com.apptimize;

import java.util.List;

/** What KeyedCache holds under one key: a Tracker and/or a list of event dispatchers. */
class CacheEntry {
    Tracker value;
    List<EventDispatcher> list;

    static CacheEntry ofValue(Tracker value) {
        CacheEntry entry = new CacheEntry();
        entry.value = value;
        return entry;
    }

    static CacheEntry ofList(List<EventDispatcher> list) {
        CacheEntry entry = new CacheEntry();
        entry.list = list;
        return entry;
    }

    Tracker getValue() {
        return value;
    }

    List<EventDispatcher> getList() {
        return list;
    }
}
