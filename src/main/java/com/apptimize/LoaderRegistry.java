package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The activity hooks of one class loader; they get the events of the activities that loader loaded.
final class LoaderRegistry {
    private final ClassLoader loader;
    private final List<ActivityHook> hooks = new CopyOnWriteArrayList<ActivityHook>();

    LoaderRegistry(ClassLoader loader) {
        this.loader = loader;
    }

    void add(ActivityHook hook) {
        hooks.add(hook);
    }

    void dispatch(ActivityEvent event) {
        if (event.activity.getClass().getClassLoader() != loader) return;
        for (ActivityHook hook : hooks) {
            if (event.started) hook.onStart();
            else hook.onActivity(event.activity);
        }
    }
}
