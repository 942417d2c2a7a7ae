package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends EventBuilder<T, IntervalEvent> {
    public TimedRequestBuilder(EventType context) {
        super(context);
    }

    /** The start time. */
    private long start;

    /** The end time. */
    private long end;

    /**
     * Sets the start time.
     * @param start Start time.
     */
    public T withStart(long start) {
        this.start = start;
        return self();
    }

    /**
     * Sets the end time.
     * @param end End time.
     */
    public T withEnd(long end) {
        this.end = end;
        return self();
    }

    /**
     * Build the object.
     */
    @Override
    public IntervalEvent build() {
        return new IntervalEvent(this);
    }

    // Static accessors for IntervalEvent's constructor.
    static long startOf(TimedRequestBuilder<?> b) { return b.start; }
    static long endOf(TimedRequestBuilder<?> b) { return b.end; }
}
