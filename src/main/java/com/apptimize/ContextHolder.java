package com.apptimize;

/** Holds the process's SDK context for code that is not handed one (the first installed context stays). */
final class ContextHolder {
    private static volatile AppContext current;

    private ContextHolder() {
    }

    static synchronized void install(AppContext context) {
        if (current == null) {
            current = context;
        }
    }

    static AppContext current() {
        return current;
    }
}
