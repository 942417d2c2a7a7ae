package com.apptimize;

/** Number values; a binding gives them in the source's number type. */
class ValueSource implements Source<Number> {
    private final Class<? extends Number> numberType;

    ValueSource(Class<? extends Number> numberType) {
        this.numberType = numberType;
    }

    @Override
    public Class<?> getType() {
        return Number.class;
    }

    Class<? extends Number> getNumberType() {
        return numberType;
    }
}
