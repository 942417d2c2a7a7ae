/*
 * Two nulls are equal; one null never equals a value.
 */
package com.apptimize;

/** Null-safe equality. */
final class Equality {
    private Equality() {
    }

    static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
