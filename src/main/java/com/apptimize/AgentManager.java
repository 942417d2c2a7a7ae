package com.apptimize;

import android.app.Application;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Cross-process call agent: keeps this process's channel endpoints by name; the peers of an endpoint are the other endpoints of its channel.
public class AgentManager {
    private static final String TAG = AgentManager.class.getSimpleName();
    private final EventRecorder errorReporter;
    private final Map<String, List<EventHandler>> channels = new HashMap<String, List<EventHandler>>();

    public AgentManager(EventRecorder errorReporter) {
        this.errorReporter = errorReporter;
    }

    synchronized void register(EventHandler handler) {
        List<EventHandler> list = channels.get(handler.channel);
        if (list == null) {
            channels.put(handler.channel, list = new ArrayList<EventHandler>());
        }
        list.add(handler);
    }

    synchronized List<EventHandler> peersOf(EventHandler handler) {
        List<EventHandler> peers = new ArrayList<EventHandler>();
        List<EventHandler> list = channels.get(handler.channel);
        if (list != null) {
            for (EventHandler h : list) {
                if (h != handler) {
                    peers.add(h);
                }
            }
        }
        return peers;
    }

    // The main process is the one named like the package; other processes of the app carry a ":suffix".
    public boolean isMainProcess() {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        return name == null || name.indexOf(':') < 0;
    }

    public void checkMainProcess() {
        if (!isMainProcess()) {
            throw new IllegalStateException(Application.getProcessName());
        }
    }

    void reportError(Exception e) {
        Logger.errorWithThrowable(TAG, String.valueOf(e), e);
        errorReporter.recordError(ErrorCode.GENERAL, e);
    }
}
