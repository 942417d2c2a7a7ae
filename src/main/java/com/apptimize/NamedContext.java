package com.apptimize;

/** A named context object of EventRecorder: a name within a scope. */
class NamedContext {
    Object scope;
    String name;

    NamedContext(EventRecorder recorder, Object accessTag) {
    }

    void set(Object scope, String name) {
        this.scope = scope;
        this.name = name;
    }
}
