package com.apptimize;

class NamedConcreteBuilder extends LabelBuilder<NamedConcreteBuilder> {
    protected NamedConcreteBuilder(SdkContext context) {
        super(context);
    }

    @Override
    protected NamedConcreteBuilder self() {
        return this;
    }
}
