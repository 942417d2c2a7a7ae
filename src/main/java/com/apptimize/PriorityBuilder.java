package com.apptimize;

public abstract class PriorityBuilder<T extends PriorityBuilder<T>> extends EventBuilder<T, CountEvent> {
    public PriorityBuilder(EventType context) {
        super(context);
    }

    /** The priority value. */
    private int priority;

    /**
     * Sets the priority value.
     * @param priority The priority value.
     */
    public T withPriority(int priority) {
        this.priority = priority;
        return self();
    }

    /**
     * Build the object.
     */
    @Override
    public CountEvent build() {
        return new CountEvent(this);
    }

    static int priorityOf(PriorityBuilder<?> builder) {
        return builder.priority;
    }
}
