package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends EventBuilder<T, NamedEvent> {
    public LabelBuilder(EventType context) {
        super(context);
    }

    /** The label value. */
    private String label;

    /**
     * Sets the label value.
     * @param label The label value.
     */
    public T withLabel(String label) {
        this.label = label;
        return self();
    }

    /**
     * Build the object.
     */
    @Override
    public NamedEvent build() {
        return new NamedEvent(this);
    }

    static String labelOf(LabelBuilder<?> builder) {
        return builder.label;
    }
}
