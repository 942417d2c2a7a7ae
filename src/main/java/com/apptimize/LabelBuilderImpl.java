/*
 * Concrete LabelBuilder for one EventType whose self() hands back this very instance.
 */
package com.apptimize;

class LabelBuilderImpl extends LabelBuilder<LabelBuilderImpl> {
    protected LabelBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected LabelBuilderImpl self() {
        return this;
    }
}
