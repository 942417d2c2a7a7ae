package com.apptimize;

public abstract class VariableFetchTask<E> implements ValueSupplier<E> {
    private String name = ObjectNames.nameOf(this);

    public static boolean debugEnabled;

    public String getName() {
        return name;
    }
}
