package com.apptimize;

class CollectionBuilderImpl extends CollectionBuilder<CollectionBuilderImpl> {
    protected CollectionBuilderImpl(SdkContext context) {
        super(context);
    }

    @Override
    protected CollectionBuilderImpl self() {
        return this;
    }
}
