package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/** The platform part of the SDK context: app and library versions, the lanes that run tasks, the delayed-task scheduler and the clock. */
public class ContextConfig {
    static final String LIBRARY_VERSION = "1.0.0";

    final Clock clock = new Clock();
    private volatile String appVersion;
    private ScheduledExecutorService scheduler;

    /** Reads the app's version name from its package info (called at setup). */
    void attach(Context context) {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    /** Runs the task on the given lane, in order with that lane's other tasks. */
    public void execute(ExecutorLane lane, Runnable task) {
        lane.submit(task);
    }

    /** A task that runs once after a delay each time it is asked to (see DelayedTask.runAfter). */
    public synchronized DelayedTask create(Runnable task) {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, ContextConfig.class.getSimpleName());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return new DelayedTask(scheduler, task);
    }
}
