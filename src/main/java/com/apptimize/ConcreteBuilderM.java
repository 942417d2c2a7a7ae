package com.apptimize;

class ConcreteBuilderM extends AbstractBuilderM<ConcreteBuilderM> {
    protected ConcreteBuilderM(SdkContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderM self() {
        return this;
    }
}
