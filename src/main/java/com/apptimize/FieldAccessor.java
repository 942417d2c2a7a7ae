package com.apptimize;

import java.lang.reflect.Method;

public interface FieldAccessor<T, V> {

    /**
     * Get the class of the objects whose field this accessor reaches.
     * @return the class of the objects whose field this accessor reaches.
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
