/*
 * Binds IdSetBuilder's self type to this class, so its chained calls return IdSetBuilderImpl.
 */
package com.apptimize;

/** Concrete IdSetBuilder. */
class IdSetBuilderImpl extends IdSetBuilder<IdSetBuilderImpl> {
    protected IdSetBuilderImpl(EventType context) {
        super(context);
    }

    @Override
    protected IdSetBuilderImpl self() {
        return this;
    }
}
