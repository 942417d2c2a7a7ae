/*
 * Collects named reflective methods for one target and builds a ProxyBinding from them. Calls to
 * register can be chained, and each one makes its method accessible. build wraps the target and
 * the table in a MethodInvocationHandler, builds an EventHandler named after the target class that
 * exposes one handler method, and pairs the two in the ProxyBinding.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ProxyBuilder {
    private Object target;
    private Map<String, Method> methods = new HashMap<String, Method>();

    public ProxyBuilder(Object target) { this.target = target; }

    public ProxyBuilder register(String name, Method m) {
        m.setAccessible(true);
        // Registering a name again replaces the earlier method.
        methods.put(name, m);
        return this;
    }

    public ProxyBinding build(AgentManager agentManager) {
        try {
            // The handler copies the table here, so methods registered after build do not reach
            // the returned binding.
            MethodInvocationHandler methodInvocationHandler = new MethodInvocationHandler(target, methods);
            Class<?> targetClass = target.getClass();

            EventHandler eventHandler = new RequestBuilder(methodInvocationHandler)
                .named(targetClass.getName() + stringTable[1])
                    .addMethod(stringTable[0], MethodInvocationHandler.class.getDeclaredMethod("", String.class, Object[].class))
                .build(agentManager);

            return new ProxyBinding(methodInvocationHandler, eventHandler);
        }
        catch (NoSuchMethodException e) {
            // If the handler method cannot be found, the error is logged and null is returned, so
            // callers must check for null.
            Logger.errorTaggedWithThrowable(ProxyBinding.TAG, stringTable[2], e);
            return null;
        }
    }

    private static final String[] stringTable = new String[]{decode(""), decode(""), decode("")};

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
                    mask = 38;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
