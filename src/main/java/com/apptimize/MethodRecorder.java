package com.apptimize;

import java.lang.reflect.Method;

/** Debug record of the hooked calls that reach a binding. */
final class MethodRecorder {
    private static final String TAG = MethodRecorder.class.getSimpleName();

    private MethodRecorder() {
    }

    static void record(Binding<?, ?, ?> binding, Method method) {
        Logger.debug(TAG, binding.getName() + ' ' + method);
    }
}
