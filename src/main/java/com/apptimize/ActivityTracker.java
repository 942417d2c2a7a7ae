/*
 * Tracks activity lifecycle events. The constructor always registers lifecycle callbacks with the
 * application. Only when the runtime is running does it also build a loader registry and add a
 * default observer, and if an activity already has focus it queues a task for that activity.
 * Events passed to dispatch go to the loader registry, so they are dropped when the runtime was
 * not running at construction. from() builds the tracker through SyncRunner and returns null when
 * the application context is not an Application.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ActivityTracker implements ActivityMonitor {
    private static final String logTag = ActivityTracker.class.getSimpleName();

    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    /**
     * Copy-on-write list, so adding an observer does not disturb an iteration already in progress
     * over it.
     */
    List<ActivityLifecycleObserver> listeners = new CopyOnWriteArrayList<ActivityLifecycleObserver>();
    private LoaderRegistry loaderRegistry;

    ActivityTracker(Application application, final ClassLoader classLoader) {
        TrackerLifecycleCallbacks lifecycleCallback = new TrackerLifecycleCallbacks(this);
        // The callbacks are registered before the running check, so they stay registered even when
        // the constructor returns early.
        application.registerActivityLifecycleCallbacks(lifecycleCallback);

        if (!ApptimizeRuntime.isRunning()) {
            Logger.warning(logTag, String.format(STRINGS[0]));
            return;
        }

        loaderRegistry = new LoaderRegistry(classLoader);
        listeners.add(new ActivityCallbacks(this, null));

        // Passes an activity that is already focused at construction to a queued task, together
        // with the freshly registered callback.
        if (ProcessNames.isActivityFocused(application)) {
            Activity activity = ProcessNames.findActivity(application);
            if (activity != null) {
                TaskQueue.post(new CurrentActivityTask(this, lifecycleCallback, activity));
            }
        }
    }

    public static ActivityTracker from(final Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            // The tracker is created inside the task and handed back through this reference;
            // reading it right after run() relies on the task having completed by then.
            final AtomicReference<ActivityTracker> result = new AtomicReference<ActivityTracker>();
            SyncRunner.run(new ApptimizeTask() {
                @Override
                public void run() {
                    result.set(new ActivityTracker((Application) context.getApplicationContext(), context.getClassLoader()));
                }
            });
            return result.get();
        } else {
            Logger.warningTagged(logTag, STRINGS[1]);
            return null;
        }
    }

    @Override
    public synchronized void addListener(ActivityLifecycleObserver listener) {
        listeners.add(listener);
    }

    @Override
    public void dispatch(ActivityEvent event) {
        // loaderRegistry stays null when the runtime was not running at construction, so the event
        // is then ignored.
        if (loaderRegistry != null) {
            loaderRegistry.dispatch(event);
        }
    }

    @Override
    public void trackActivity(Activity activity) {
        dispatch(new ActivityEvent(activity, false));
    }

    // XOR-decodes a string literal with a repeating five-value key.
    private static String decode(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
