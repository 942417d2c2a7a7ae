/*
 * Builds identity Converters that check a decoded value's type. toJson returns the value as it is;
 * fromJson passes null or any instance of type, subclasses included, and throws BindingException
 * otherwise.
 */
package com.apptimize;

/** Converters that pass values of one type through unchanged and refuse others. */
final class TypeMatcher {
    private TypeMatcher() {
    }

    static <T> Converter<Object, T> of(final Class<T> type) {
        return new Converter<Object, T>() {
            @Override
            public Object toJson(T value) {
                return value;
            }

            @Override
            public T fromJson(Object value) {
                // Null passes this check, and type.cast(null) returns null. For example,
                // of(Number.class) accepts the Integer 3 but rejects the String "3".
                if (value != null && !type.isInstance(value)) {
                    throw new BindingException(type + " " + value, null);
                }
                return type.cast(value);
            }

            @Override
            public Class<Object> getInputType() {
                return Object.class;
            }

            @Override
            public Class<T> getOutputType() {
                return type;
            }
        };
    }
}
