package com.apptimize;

class ConcreteBuilderT extends PriorityBuilder<ConcreteBuilderT> {
    protected ConcreteBuilderT(SdkContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderT self() {
        return this;
    }
}
