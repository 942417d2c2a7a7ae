package com.apptimize;

/** Builds setting keys from a scope and a name, and quotes names for logs. */
final class NameFormatter {
    private NameFormatter() {
    }

    /** The key of a setting: the non-empty parts of prefix, qualifier and name, joined by '.'; a bare name when the others are empty. */
    static String buildKey(String prefix, String qualifier, String name) {
        StringBuilder key = new StringBuilder();
        for (String part : new String[]{prefix, qualifier}) {
            if (part != null && part.length() > 0) {
                key.append(part).append('.');
            }
        }
        return key.append(name).toString();
    }

    static String displayName(String name) {
        return name == null ? "null" : "'" + name + "'";
    }
}
