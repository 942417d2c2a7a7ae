package com.apptimize;

/** A value that the SDK's value provider computes; a failure of the provider is reported and reads as unknown. */
public class ScriptVariable extends Variable {
    private static final String KEY = "";
    private final AppContext context;

    public ScriptVariable(String name, AppContext context) {
        super(KEY, name);
        this.context = context;
    }

    @Override
    public Object resolve(ConfigSnapshot snapshot) {
        try {
            return snapshot.getSource().getValue(name);
        } catch (RuntimeException e) {
            context.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
            return null;
        }
    }
}
