/*
 * Checks whether a method, matched by declaring class name and method name, has a frame on the
 * calling thread's stack. While the context reports tracing, each thread's stack trace is captured
 * once and reused from a per-thread cache guarded by this object's lock; otherwise a fresh trace
 * is taken on every call. The constructor registers a StackListener with the context.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class CallStackInspector {
    /**
     * Utility for determining whether a given method appears on the current
     * thread's stack. While the context is tracing, the stack of each thread
     * is cached.
     */
    public CallStackInspector(AppContext context) {
        this.context = context;
        this.context.addListener(new StackListener(this));
    }

    /**
     * Filled lazily in isMethodOnStack under the instance lock; a null map there means tracing
     * calls also fall back to a fresh trace.
     */
    HashMap<Thread, StackTraceElement[]> threadStackCache = new HashMap<>();
    private AppContext context;
    private static String className = CallStackInspector.class.getSimpleName();
    private static final String skippedMethodName;
    static {
        // Each char is XORed with a key chosen by its index mod 5, so index 7 uses key 10; the
        // result is interned.
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 83;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        skippedMethodName = new String(data).intern();
    }

    public boolean isMethodOnStack(Method method) {
        
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = null;
        // The first tracing call on a thread stores its trace, so later calls on that thread
        // search that stored trace rather than the current one.
        if (context.isTracing()) {
            synchronized (this) {
                if (threadStackCache != null) {
                    stack = threadStackCache.get(thread);
                    if (stack == null) {
                        stack = thread.getStackTrace();
                        threadStackCache.put(thread, stack);
                    }
                }
            }
        }

        if (stack == null) {
            stack = thread.getStackTrace();
        }

        // A method with this name always yields false, whatever the stack holds.
        if (method.getName().equals(skippedMethodName)) {
            return false;
        }

        for (StackTraceElement elt : stack) {
            // Frames of the runtime class are never matched.
            if (elt.getClassName().equals(ApptimizeRuntime.class.getName())) {
                continue;
            }

            // Parameter types are not compared, so any overload with the same name in that class
            // counts as a match.
            if (elt.getClassName().equals(method.getDeclaringClass().getName())
                    && elt.getMethodName().equals(method.getName())) {
                return true;
            }
        }

        return false;
    }
}
