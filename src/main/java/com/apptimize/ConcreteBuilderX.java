package com.apptimize;

class ConcreteBuilderX extends AbstractBuilderX<ConcreteBuilderX> {
    protected ConcreteBuilderX(SdkContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilderX self() {
        return this;
    }
}
