package com.apptimize;

/** Reads the fields of an ApptimizeVar. */
final class VarAccessor {
    private VarAccessor() {
    }

    static String getName(ApptimizeVar<?> variable) {
        return variable.name;
    }

    static <T> T getDefaultValue(ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    /** The type name, compared with the kind of the setting of the same name. */
    static String getType(ApptimizeVar<?> variable) {
        return variable.type;
    }

    static String getFilter(ApptimizeVar<?> variable) {
        return variable.filter;
    }
}
