/*
 * valuesEqual uses Objects.deepEquals, so arrays compare by content. mapsEqual is true for two
 * nulls and false when only one is null. Otherwise it requires equal sizes and, for every key of
 * a, a matching value in b.
 */
package com.apptimize;

import java.util.Map;
import java.util.Objects;

/** Null-safe deep comparison of attribute values and maps. */
final class MapUtil {
    private MapUtil() {
    }

    static boolean valuesEqual(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    static boolean mapsEqual(Map<?, ?> a, Map<?, ?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : a.entrySet()) {
            // containsKey is needed because get returns null both for a missing key and for a key
            // mapped to null, so {k: null} must not equal {j: null}.
            if (!b.containsKey(entry.getKey()) || !valuesEqual(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
