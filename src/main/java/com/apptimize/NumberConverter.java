/*
 * Converts between an Integer property and a JSON number of the configured type; reading narrows
 * any Number through intValue.
 */
package com.apptimize;

/** An int property seen as a number of the given type. */
class NumberConverter implements Converter<Number, Integer> {
    private final Class<? extends Number> numberType;

    NumberConverter(Class<? extends Number> numberType) {
        this.numberType = numberType;
    }

    @Override
    public Number toJson(Integer value) {
        if (value == null || numberType == Integer.class) {
            return value;
        }
        // Any type other than Integer and Long gives a Double; for example, 7 with Double.class
        // becomes 7.0.
        return numberType == Long.class ? Long.valueOf(value) : Double.valueOf(value);
    }

    @Override
    public Integer fromJson(Number value) {
        // Fractions are cut off, so 3.9 reads as 3.
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getOutputType() {
        return Integer.class;
    }
}
