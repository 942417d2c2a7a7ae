package com.apptimize;

class NamedConcreteBuilder extends LabelBuilder<NamedConcreteBuilder> {
    protected NamedConcreteBuilder(EventType context) {
        super(context);
    }

    @Override
    protected NamedConcreteBuilder self() {
        return this;
    }
}
