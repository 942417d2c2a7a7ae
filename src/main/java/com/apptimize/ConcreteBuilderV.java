package com.apptimize;

class ConcreteBuilderV extends PropertiesBuilder<ConcreteBuilderV> {
    protected ConcreteBuilderV(EventType context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderV self() {
        return this;
    }
}
