package com.apptimize;

import java.util.List;

/** An immutable list walked head first: first() and rest(), where rest() is null at the end; of() an empty list is null. */
final class ProviderList<T> {
    private final List<T> items;
    private final int start;

    private ProviderList(List<T> items, int start) {
        this.items = items;
        this.start = start;
    }

    static <T> ProviderList<T> of(List<T> items) {
        return items == null || items.isEmpty() ? null : new ProviderList<T>(new java.util.ArrayList<T>(items), 0);
    }

    T first() {
        return items.get(start);
    }

    ProviderList<T> rest() {
        return start + 1 < items.size() ? new ProviderList<T>(items, start + 1) : null;
    }
}
