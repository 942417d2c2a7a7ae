/*
 * A self-typed builder whose setters return self(), so chained calls keep the subclass type. build
 * passes the builder itself to the SpanEvent constructor, and the static accessors expose the
 * three private fields inside the package.
 */
package com.apptimize;

/** Builder of SpanEvent records: start, end and elapsed milliseconds. */
public abstract class SpanEventBuilder<T extends SpanEventBuilder<T>> extends EventBuilder<T, SpanEvent> {
    /**
     * Each value stays 0 unless its setter is called, and build does no checks on them.
     */
    private long start;
    private long end;
    private long elapsed;

    public SpanEventBuilder(EventType context) {
        super(context);
    }

    public T withStart(long start) {
        this.start = start;
        return self();
    }

    public T withEnd(long end) {
        this.end = end;
        return self();
    }

    public T withElapsed(long elapsed) {
        this.elapsed = elapsed;
        return self();
    }

    @Override
    public SpanEvent build() {
        return new SpanEvent(this);
    }

    static long startOf(SpanEventBuilder<?> builder) {
        return builder.start;
    }

    static long endOf(SpanEventBuilder<?> builder) {
        return builder.end;
    }

    static long elapsedOf(SpanEventBuilder<?> builder) {
        return builder.elapsed;
    }
}
