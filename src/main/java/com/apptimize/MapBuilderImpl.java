/*
 * Concrete MapBuilder for one EventType; self() returns this same instance.
 */
package com.apptimize;

/** Concrete MapBuilder. */
class MapBuilderImpl extends MapBuilder<MapBuilderImpl> {
    protected MapBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected MapBuilderImpl self() {
        return this;
    }
}
