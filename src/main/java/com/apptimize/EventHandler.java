package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// One endpoint of a cross-process channel: tells the channel's other endpoints of state changes and runs, in place, the calls they send.
public class EventHandler {
    private final AgentManager agent;
    final String channel;
    private final Evaluator target;
    private final Map<String, Method> methods;

    EventHandler(AgentManager agent, String channel, Evaluator target, Map<String, Method> methods) {
        this.agent = agent;
        this.channel = channel;
        this.target = target;
        this.methods = new HashMap<String, Method>(methods);
    }

    // The state was saved: peers whose checksum differs reload it.
    public void sync(long checksum) {
        for (EventHandler peer : agent.peersOf(this)) {
            peer.onSync(checksum);
        }
    }

    // Runs the method registered as name on each peer, then syncs the peer to checksum.
    public void send(String name, long checksum, Object... args) {
        for (EventHandler peer : agent.peersOf(this)) {
            peer.onCall(name, checksum, args);
        }
    }

    private void onSync(long checksum) {
        if (target.checksum() != checksum) {
            target.load();
        }
    }

    private void onCall(String name, long checksum, Object[] args) {
        Method method = methods.get(name);
        if (method != null) {
            try {
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                agent.reportError(e);
            } catch (InvocationTargetException e) {
                agent.reportError(e);
            } catch (IllegalArgumentException e) {
                agent.reportError(e);
            }
        }
        onSync(checksum);
    }
}
