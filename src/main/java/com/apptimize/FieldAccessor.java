package com.apptimize;

import java.lang.reflect.Method;

public interface FieldAccessor<T, V> {

    /**
     * Get the type of this accessor's field.
     * @return the type of this accessor's field.
     */
    Class<V> getType();

    /**
     * Get a method correlating to the FieldAccessor.
     * @return method
     * @throws NoSuchMethodException if method does not exist
     */
    Method getMethod() throws NoSuchMethodException;

    /**
     * Set the field of an object.
     * @param obj Object set
     * @param value Value to set
     */
    void set(V obj, T value);

    /**
     * Get the field of an object.
     * @param obj Object to retrieve field
     * @return Object retrieved field
     */
    T get(V obj);
}
