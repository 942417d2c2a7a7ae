/*
 * A concrete PropertiesBuilder whose self() returns this, so the fluent setters return this type.
 */
package com.apptimize;

class PropertiesBuilderImpl extends PropertiesBuilder<PropertiesBuilderImpl> {
    protected PropertiesBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected PropertiesBuilderImpl self() {
        return this;
    }
}
