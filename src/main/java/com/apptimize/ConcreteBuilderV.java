package com.apptimize;

class ConcreteBuilderV extends AbstractBuilderV<ConcreteBuilderV> {
    protected ConcreteBuilderV(SdkContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderV self() {
        return this;
    }
}
