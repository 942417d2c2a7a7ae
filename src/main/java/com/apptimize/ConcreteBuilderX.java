package com.apptimize;

class ConcreteBuilderX extends NoopEventBuilder<ConcreteBuilderX> {
    protected ConcreteBuilderX(EventType context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderX self() {
        return this;
    }
}
