/*
 * Binds IndexedItemBuilder's self type to this class, so self() and chained builder calls return
 * it.
 */
package com.apptimize;

/** Concrete IndexedItemBuilder. */
class IndexedItemBuilderImpl extends IndexedItemBuilder<IndexedItemBuilderImpl> {
    protected IndexedItemBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected IndexedItemBuilderImpl self() {
        return this;
    }
}
