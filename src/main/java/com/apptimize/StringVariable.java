package com.apptimize;

/** A user attribute, or the default attribute of that name when the user has none. */
public class StringVariable extends Variable {
    private static final String KEY = "";

    public StringVariable(String name) {
        super(KEY, name);
    }

    @Override
    public Object resolve(ConfigSnapshot snapshot) {
        Object value = snapshot.getValues().get(name);
        return value != null ? value : snapshot.getOverrides().get(name);
    }
}
