/*
 * Base for typed fetch operations; each instance is named by IdGenerator when it is constructed.
 */
package com.apptimize;

public abstract class VariableFetchTask<E> {
    private String name = IdGenerator.idFor(this);

    public static boolean debugEnabled;

    public abstract E fetch();

    public String getName() {
        return name;
    }
}
