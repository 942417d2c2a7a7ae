package com.apptimize;

/** Parses a stored setting as a long (NumberFormatException on a bad value). */
final class LongParser implements StringParser<Long> {
    @Override
    public Long parse(String value) {
        return Long.parseLong(value);
    }
}
