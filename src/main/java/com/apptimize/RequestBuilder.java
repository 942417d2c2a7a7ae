package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Builds the cross-process channel of an Evaluator: the methods that peers may call by name; build(agent) registers it.
public class RequestBuilder {
    private final Evaluator target;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private String name;

    public RequestBuilder(Evaluator target) {
        this.target = target;
        this.name = target.getClass().getName();
    }

    public RequestBuilder named(String name) {
        this.name = name;
        return this;
    }

    public RequestBuilder addMethod(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    public EventHandler build(AgentManager agent) {
        EventHandler handler = new EventHandler(agent, name, target, methods);
        agent.register(handler);
        return handler;
    }
}
