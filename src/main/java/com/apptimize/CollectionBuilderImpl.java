/*
 * Concrete CollectionBuilder whose self() returns this, so chained with-calls keep the
 * CollectionBuilderImpl type.
 */
package com.apptimize;

class CollectionBuilderImpl extends CollectionBuilder<CollectionBuilderImpl> {
    protected CollectionBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected CollectionBuilderImpl self() {
        return this;
    }
}
