package com.apptimize;

/** Builder of EmptyEvent records (only the common fields). */
public abstract class EmptyEventBuilder<T extends EmptyEventBuilder<T>> extends EventBuilder<T, EmptyEvent> {
    public EmptyEventBuilder(EventType context) {
        super(context);
    }

    @Override
    public EmptyEvent build() {
        return new EmptyEvent(this);
    }
}
