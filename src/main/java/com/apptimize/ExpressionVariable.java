package com.apptimize;

/** The result of a feature flag evaluated before this condition. */
public class ExpressionVariable extends Variable {
    private static final String KEY = "";

    public ExpressionVariable(String name) {
        super(KEY, name);
    }

    @Override
    public Object resolve(ConfigSnapshot snapshot) {
        return snapshot.getFlags().get(name);
    }
}
