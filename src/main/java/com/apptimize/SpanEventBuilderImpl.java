/*
 * The concrete span builder: self() returns this, which closes the recursive type parameter.
 */
package com.apptimize;

class SpanEventBuilderImpl extends SpanEventBuilder<SpanEventBuilderImpl> {
    protected SpanEventBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected SpanEventBuilderImpl self() {
        return this;
    }
}
