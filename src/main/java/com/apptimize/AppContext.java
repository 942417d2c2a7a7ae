package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK-wide context every part is handed: error reporter, process agent, platform (versions, lanes, scheduler), clock, user identity and tracing. */
public class AppContext {
    /** Opaque switch of the decompiled code; stays 0. */
    static int sentinel;

    private final EventRecorder errorReporter;
    private final ContextConfig config;
    private final AgentManager agentManager;
    private final List<Runnable> traceListeners = new CopyOnWriteArrayList<Runnable>();
    private volatile boolean tracing;
    private volatile UserIdentity identity;

    public AppContext(EventRecorder errorReporter, ContextConfig config, AgentManager agentManager) {
        this.errorReporter = errorReporter;
        this.config = config;
        this.agentManager = agentManager;
    }

    public EventRecorder getErrorReporter() {
        return errorReporter;
    }

    /** The cross-process agent: builds proxies and tells whether this is the main process. */
    public AgentManager getAgentManager() {
        return agentManager;
    }

    /** App and library versions, the lanes that run tasks and the delayed-task scheduler. */
    public ContextConfig getPlatform() {
        return config;
    }

    public Clock clock() {
        return config.clock;
    }

    /** The ids of this user and install, as set at setup. */
    public UserIdentity getIdentity() {
        return identity;
    }

    void setIdentity(UserIdentity identity) {
        this.identity = identity;
    }

    /** While tracing, call-stack lookups may be cached; the listeners run when tracing ends. */
    public boolean isTracing() {
        return tracing;
    }

    void setTracing(boolean on) {
        tracing = on;
        if (!on) {
            for (Runnable listener : traceListeners) {
                listener.run();
            }
        }
    }

    public void addListener(Runnable listener) {
        traceListeners.add(listener);
    }
}
