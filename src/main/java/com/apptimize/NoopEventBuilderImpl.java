/*
 * A concrete NoopEventBuilder whose self() returns this, so chained builder calls keep this type.
 */
package com.apptimize;

class NoopEventBuilderImpl extends NoopEventBuilder<NoopEventBuilderImpl> {
    protected NoopEventBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected NoopEventBuilderImpl self() {
        return this;
    }
}
