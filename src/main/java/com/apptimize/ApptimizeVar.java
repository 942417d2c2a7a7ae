package com.apptimize;

/** A dynamic variable: a name, a type, a default value and an optional filter; its value comes from the server's setting of that name. */
public class ApptimizeVar<T> {
    static final String TYPE_STRING = "string";
    static final String TYPE_INTEGER = IntegerSetting.KIND;

    final String name;
    final String type;
    final T defaultValue;
    final String filter;

    ApptimizeVar(String name, String type, T defaultValue, String filter) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.filter = filter;
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<String>(name, TYPE_STRING, defaultValue, null);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<Integer>(name, TYPE_INTEGER, defaultValue, null);
    }
}
