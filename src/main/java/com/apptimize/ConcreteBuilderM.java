package com.apptimize;

class ConcreteBuilderM extends SpanEventBuilder<ConcreteBuilderM> {
    protected ConcreteBuilderM(EventType context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderM self() {
        return this;
    }
}
