/*
 * Concrete EmptyEventBuilder whose public self() returns this, so fluent chaining keeps this type.
 */
package com.apptimize;

public class SimpleBuilder extends EmptyEventBuilder<SimpleBuilder> {
    protected SimpleBuilder(EventType context) {
        super(context);
    }

    @Override
    public SimpleBuilder self() {
        return this;
    }
}
