package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class CollectionBuilder<T extends CollectionBuilder<T>> extends EventBuilder<T, CollectionEvent> {
    public CollectionBuilder(EventType context) {
        super(context);
    }

    /** An optional count value. */
    private int count;

    /** An optional set of IDs. */
    private Set<Long> ids;

    /** An optional list of items. */
    private List<SessionTimes> items;

    /**
     * Sets an optional count value.
     * @param count The count value.
     */
    public T withCount(int count) {
        this.count = count;
        return self();
    }

    /**
     * Sets an optional set of IDs.
     * @param ids The ID values to set.
     */
    public T withIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    /**
     * Sets an optional list of items.
     * @param items The items list to set.
     */
    public T withItems(List<SessionTimes> items) {
        this.items = items;
        return self();
    }

    /**
     * Build the object.
     */
    @Override
    public CollectionEvent build() {
        return new CollectionEvent(this);
    }

    int getCount() {
        return count;
    }

    Set<Long> getIds() {
        return ids;
    }

    List<SessionTimes> getItems() {
        return items;
    }
}
