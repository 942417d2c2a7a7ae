/*
 * Builds FieldAccessor objects that read and write a view property by reflection on its public
 * methods. forProperty derives the getter and setter names from the property name and hands them
 * to forMethods. Each reflection failure is wrapped in a CheckFailure that carries the method name
 * involved.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Field accessors that reach a view property through its public getter and setter. */
final class AccessorFactory {
    private AccessorFactory() {
    }

    /** The property's getter is get&lt;Name&gt; or is&lt;Name&gt;, its setter set&lt;Name&gt;. */
    static <V, L> FieldAccessor<V, L> forProperty(Class<L> type, Class<V> valueType, String name) {
        // Only the first letter is upper-cased, so "dividerHeight" gives "DividerHeight" and the
        // methods getDividerHeight or isDividerHeight and setDividerHeight; an empty name gives
        // bare "get", "is" and "set".
        String suffix = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String getter = "get" + suffix;
        // The probe only looks for a public no-argument get method. When none exists the name
        // falls back to is<Name> without checking it, so a missing getter shows up on the first
        // get call.
        try {
            type.getMethod(getter);
        } catch (NoSuchMethodException e) {
            getter = "is" + suffix;
        }
        return forMethods(type, valueType, getter, "set" + suffix);
    }

    static <V, L> FieldAccessor<V, L> forMethods(final Class<L> type, final Class<V> valueType, final String getter, final String setter) {
        return new FieldAccessor<V, L>() {
            @Override
            public Class<L> getType() {
                return type;
            }

            @Override
            public Method getMethod() throws NoSuchMethodException {
                // The setter is looked up again on every call, by name and the exact parameter
                // type valueType.
                return type.getMethod(setter, valueType);
            }

            @Override
            public void set(L obj, V value) {
                try {
                    getMethod().invoke(obj, value);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                    // Both lookup failures and an exception thrown inside the setter come out as
                    // CheckFailure.
                    throw new CheckFailure(setter, e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public V get(L obj) {
                try {
                    // The cast is unchecked, so a value of the wrong type fails where the caller
                    // uses it, not here.
                    return (V) type.getMethod(getter).invoke(obj);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    throw new CheckFailure(getter, e);
                }
            }
        };
    }
}
