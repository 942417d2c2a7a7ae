package com.apptimize;

/** Sources of untyped values, checked by the binding's converter. */
enum BindingKind implements Source<Object> {
    /** A value that a getter gives and a setter takes as it is. */
    METHOD;

    @Override
    public Class<?> getType() {
        return Object.class;
    }
}
