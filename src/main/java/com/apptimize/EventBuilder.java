package com.apptimize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class EventBuilder<T extends EventBuilder<T, E>, E extends BaseEvent> implements Serializable {
    private static final long serialVersionUID = 0L;
    public EventBuilder(EventType context) {
        this.context = context;
    }

    protected abstract T self();

    private final EventType context;

    public EventType getContext() {
        return context;
    }

    /**
     * Sets an optional name value.
     * @param name The name value to set.
     */
    private String name;
    public T withName(String name) {
        this.name = name;
        return self();
    }
    // no getName()

    /** An optional timeout value. */
    private long timeout;
    public T withTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }
    // no getTimeout()

    /** An optional interval value. */
    private long interval;
    public T withInterval(long interval) {
        this.interval = interval;
        return self();
    }
    // no getInterval()

    /** An optional delay value. */
    private long delay;
    public T withDelay(long delay) {
        this.delay = delay;
        return self();
    }
    public long getDelay() {
        return delay;
    }

    /** An optional offset value. */
    private long offset;
    public T withOffset(long offset) {
        this.offset = offset;
        return self();
    }
    public long getOffset() {
        return offset;
    }

    /**
     * An optional limit value.
     */
    private long limit;
    public T withLimit(long limit) {
        this.limit = limit;
        return self();
    }
    // no getLimit()

    /**
     * An optional set of arbitrary extras.
     */
    private Map<String,Object> extras = new HashMap<String,Object>();
    public T withExtras(Map<String,Object> extras) {
        this.extras = extras;
        return self();
    }
    public Map<String,Object> getExtras() {
        return extras;
    }

    /**
     * Build the object.
     */
    public abstract E build();

    /**
     * The current session, if any.
     */
    public Session getSession() {
        return null;
    }

    // Static accessors for BaseEvent's constructor.
    static EventType contextOf(EventBuilder<?, ?> b) { return b.context; }
    static String nameOf(EventBuilder<?, ?> b) { return b.name; }
    static long timeoutOf(EventBuilder<?, ?> b) { return b.timeout; }
    static long intervalOf(EventBuilder<?, ?> b) { return b.interval; }
    static long delayOf(EventBuilder<?, ?> b) { return b.delay; }
    static long offsetOf(EventBuilder<?, ?> b) { return b.offset; }
    static long limitOf(EventBuilder<?, ?> b) { return b.limit; }
    static Map<String, Object> extrasOf(EventBuilder<?, ?> b) { return b.extras; }
}
