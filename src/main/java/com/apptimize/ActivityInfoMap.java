/*
 * Describes an activity as a HashMap filled once in the constructor, and also keeps the raw
 * arguments as final fields. The class name is always stored under the caller's key. The parent
 * class name and the page adapter position are added under fixed keys, but only when they are
 * non-null.
 */
package com.apptimize;

import java.util.HashMap;

final class ActivityInfoMap extends HashMap<String, Object> {
    final String classKey;
    final Class classValue;
    final Class parentActivityClass;
    final Integer pageAdapterPosition;

    /**
     * Holds the fixed keys for the two optional entries, built by decode when the class loads.
     */
    private static final String[] keys = new String[]{decode(""), decode("")};

    ActivityInfoMap(String classKey, Class classValue, Class parentActivityClass, Integer pageAdapterPosition) {
        this.classKey = classKey;
        this.classValue = classValue;
        this.parentActivityClass = parentActivityClass;
        this.pageAdapterPosition = pageAdapterPosition;
        put(classKey, classValue.getName());
        if (parentActivityClass != null) {
            put(keys[0], parentActivityClass.getName());
        }
        if (pageAdapterPosition != null) {
            put(keys[1], pageAdapterPosition);
        }
    }

    /**
     * XORs each character with one of five masks, picked by index modulo 5, so the sixth character
     * reuses the first mask; it then interns the result so equal keys share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
