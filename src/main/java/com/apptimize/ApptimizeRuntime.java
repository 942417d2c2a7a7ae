package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Java side of the native method-hooking runtime; without the native library it is not running and hooks do nothing.
public final class ApptimizeRuntime {
    private static final String TAG = ApptimizeRuntime.class.getSimpleName();
    private static final Map<Method, MethodInvoker> hooks = new ConcurrentHashMap<Method, MethodInvoker>();
    // Depth of isInitialized()/shutdown() blocks on this thread: hooks do not fire for the SDK's own calls inside them.
    private static final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private ApptimizeRuntime() {
    }

    // Loads the native library and runs its init; true when the runtime then runs.
    public static synchronized boolean start(AppContext services, int targetSdkVersion) {
        if (!isRunning() && ReflectiveLoader.loadLibrary()) {
            new ReflectiveLoader(services).init(targetSdkVersion);
        }
        return isRunning();
    }

    public static boolean isRunning() {
        Integer result = ReflectiveLoader.nativeInitResult;
        return result != null && result == 0;
    }

    public static boolean canHook() {
        return isRunning();
    }

    // Enters a block of the SDK's own reflective work; pair each true result with shutdown().
    public static boolean isInitialized() {
        if (!isRunning()) {
            return false;
        }
        depth.get()[0]++;
        return true;
    }

    // Leaves the block that isInitialized() entered.
    public static void shutdown() {
        int[] d = depth.get();
        if (d[0] > 0) {
            d[0]--;
        }
    }

    public static boolean hasPendingHooks() {
        return isRunning() && !hooks.isEmpty();
    }

    public static void hookMethod(Method method, MethodInvoker handler) {
        if (!isRunning()) {
            return;
        }
        hooks.put(method, handler);
        if (!nativeHook(method)) {
            hooks.remove(method);
            Logger.warning(TAG, String.valueOf(method));
        }
    }

    // Called through HookCallback when a hooked method runs; null when no handler takes the call.
    static Object dispatch(Method method, Object target, Object args) {
        MethodInvoker handler = hooks.get(method);
        if (handler == null || depth.get()[0] > 0) {
            return null;
        }
        return handler.invoke(method, target, args);
    }

    private static native boolean nativeHook(Method method);
}
