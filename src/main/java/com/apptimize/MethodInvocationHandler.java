/*
 * Holds a target object and a fixed table of names to methods, and calls methods on the target by
 * name through reflection. The table is copied into an unmodifiable map at construction, so later
 * changes to the caller's map have no effect. The Evaluator methods do nothing: checksum returns
 * 0, and load, persist and publish are empty.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class MethodInvocationHandler implements Evaluator {
    private Object target;
    private Map<String, Method> methods;

    public MethodInvocationHandler(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = Collections.unmodifiableMap(new HashMap<>(methods));
    }

    @Override
    public long checksum() {
        return 0;
    }

    @Override
    public void load() {}

    @Override
    public void persist() {}

    @Override
    public void publish() {}

    // Runs the registered method of this name on the target (called by ProxyBinding.call)
    void invokeMethod(String name, Object[] args) {
        // An unregistered name makes methods.get return null, and the resulting
        // NullPointerException is not caught; access and invocation failures are only logged, and
        // any return value is discarded.
        try { methods.get(name).invoke(target, args);
        }
        catch (IllegalAccessException e) { Logger.errorWithThrowable(ProxyBinding.TAG, errorMessages[1], e); }
        catch (InvocationTargetException e) { Logger.errorWithThrowable(ProxyBinding.TAG, errorMessages[0], e); }
    }

    private static final String[] errorMessages = new String[]{decode(""),
            decode("")};

    /**
     * XORs each character with one of five masks, picked by index modulo 5, then interns the
     * result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
