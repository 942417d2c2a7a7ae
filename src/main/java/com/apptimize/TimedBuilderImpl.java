/*
 * Concrete TimedRequestBuilder; self() returns this, so chained setters return TimedBuilderImpl.
 */
package com.apptimize;

class TimedBuilderImpl extends TimedRequestBuilder<TimedBuilderImpl> {
    protected TimedBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected TimedBuilderImpl self() {
        return this;
    }
}
