package com.apptimize;

/** Builder of NoopEvent records (only the common fields). */
public abstract class NoopEventBuilder<T extends NoopEventBuilder<T>> extends EventBuilder<T, NoopEvent> {
    public NoopEventBuilder(EventType context) {
        super(context);
    }

    @Override
    public NoopEvent build() {
        return new NoopEvent(this);
    }
}
