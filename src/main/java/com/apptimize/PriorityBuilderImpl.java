/*
 * A concrete PriorityBuilder whose self() returns this, so chained builder calls keep this type.
 */
package com.apptimize;

class PriorityBuilderImpl extends PriorityBuilder<PriorityBuilderImpl> {
    protected PriorityBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected PriorityBuilderImpl self() {
        return this;
    }
}
