package com.apptimize;

class ConcreteBuilderT extends PriorityBuilder<ConcreteBuilderT> {
    protected ConcreteBuilderT(EventType context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderT self() {
        return this;
    }
}
