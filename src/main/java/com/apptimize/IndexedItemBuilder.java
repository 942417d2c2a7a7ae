package com.apptimize;

public abstract class IndexedItemBuilder<T extends IndexedItemBuilder<T>> extends EventBuilder<T, DurationEvent> {
    public IndexedItemBuilder(EventType context) {
        super(context);
    }

    /** An optional index. */
    private long index;

    /** An optional item. */
    private SessionTimes item;

    /**
     * Sets an optional index.
     * @param index The index to set.
     */
    public T withIndex(long index) {
        this.index = index;
        return self();
    }

    /**
     * Sets an optional item.
     * @param item The item to set.
     */
    public T withItem(SessionTimes item) {
        this.item = item;
        return self();
    }

    /**
     * Build the object.
     */
    @Override
    public DurationEvent build() {
        return new DurationEvent(this);
    }

    static long indexOf(IndexedItemBuilder<?> builder) {
        return builder.index;
    }

    static SessionTimes itemOf(IndexedItemBuilder<?> builder) {
        return builder.item;
    }
}
