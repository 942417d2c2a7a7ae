package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// The SDK's executor lanes: each lane runs its tasks in order on one daemon thread of its own.
enum ExecutorLane implements ThreadFactory {
    PRIMARY, actions, callbacks, defaultLane;

    // The default lane's executor, for plain Runnables.
    static final ExecutorService executor = defaultLane.service;

    private final ExecutorService service = Executors.newSingleThreadExecutor(this);
    private volatile Thread thread;

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name());
        t.setDaemon(true);
        thread = t;
        return t;
    }

    // True when called on this lane's own thread.
    boolean isCurrent() {
        return thread == Thread.currentThread();
    }

    void submit(Runnable task) {
        service.execute(task);
    }
}
