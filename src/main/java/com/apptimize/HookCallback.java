package com.apptimize;

import java.lang.reflect.Method;

// The class that native code calls back when a hooked method runs.
final class HookCallback {
    static int counter;

    private HookCallback() {
    }

    static Object onHook(Method method, Object target, Object args) {
        return ApptimizeRuntime.dispatch(method, target, args);
    }
}
