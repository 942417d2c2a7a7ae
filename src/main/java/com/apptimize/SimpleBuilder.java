package com.apptimize;

public class SimpleBuilder extends AbstractSimpleBuilder<SimpleBuilder> {
    protected SimpleBuilder(SdkContext context) {
        super(context);
    }

    @Override
    public SimpleBuilder self() {
        return this;
    }
}
