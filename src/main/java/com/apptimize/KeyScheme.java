package com.apptimize;

/** The scheme of an attribute key: a one-character prefix that qualifies the key in PropertyStore. */
public enum KeyScheme {
    DEFAULT, CUSTOM, SYSTEM, USER, DEVICE, USER_STATE, USER_HISTORY, USER_CUSTOM, CONFIG_VALUES, EXPOSURE_COUNTS;

    private final String prefix = String.valueOf((char) ('0' + ordinal()));

    public String getPrefix() {
        return prefix;
    }

    /** The key without this scheme's prefix, or null when the key belongs to another scheme. */
    public String getUnqualifiedKey(String qualifiedKey) {
        return qualifiedKey != null && qualifiedKey.startsWith(prefix) ? qualifiedKey.substring(prefix.length()) : null;
    }
}
