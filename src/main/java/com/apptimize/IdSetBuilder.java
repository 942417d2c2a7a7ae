package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IdSetBuilder<T extends IdSetBuilder<T>> extends EventBuilder<T, BatchEvent>  {
    public IdSetBuilder(EventType context) {
        super(context);
    }

    /** An optional set of IDs. */
    private Set<Long> ids;

    /** An optional list of items. */
    private List<SessionTimes> items;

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

    /** The given parameters are ignored. */
    public T withParams(Map<String, Object> params) {
        return self();
    }

    /**
     * Build the object.
     */
    @Override
    public BatchEvent build() {
        return new BatchEvent(this);
    }

    static Set<Long> idsOf(IdSetBuilder<?> builder) {
        return builder.ids;
    }

    static List<SessionTimes> itemsOf(IdSetBuilder<?> builder) {
        return builder.items;
    }
}
