/*
 * Runs ApptimizeTask and ActivityCallback work against the current activity. Callbacks wait in an
 * ActivityStack; runOnUiThread posts a DrainTask to the current activity, and drainQueue then
 * polls that activity's callbacks and runs them through TaskRunner. The synchronized methods
 * runGuarded and drainQueue record the running thread in uiThread and set running, then restore
 * the earlier values in finally so nested runs unwind correctly. runWithActivity reads these
 * fields to run a callback at once when it is already inside such a run. Plain tasks go through
 * submit to an ActionQueue on the default executor lane.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 *  A queue of tasks that should run when an activity is resumed.
 */
public class ActivityTaskQueue {
    static final String className = ActivityTaskQueue.class.getSimpleName();

    /**
     * Log and exception texts, looked up by position and decoded once when the class loads.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private final ActivityStack lifecycleHelper;
    private final ActionQueue taskQueue;
    /**
     * The thread inside a guarded run or drain, or null; it is saved and restored around each run.
     */
    Thread uiThread;
    /**
     * True only while runGuarded or drainQueue is running on uiThread.
     */
    private boolean running;
    /**
     * The activity being drained; the outer value comes back when a nested drain ends.
     */
    private Activity currentActivity;

    public ActivityTaskQueue() {
        lifecycleHelper = new ActivityStack();
        uiThread = null;
        running = false;
        currentActivity = null;
        taskQueue = new ActionQueue(ExecutorLane.defaultLane);
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     *  Add a new activity to the queue
     *
     *  @param activity the activity to be added
     */
    public void attachActivity(Activity activity) {
        // Attaching also starts a drain, so callbacks queued while no activity was available can
        // run now.
        lifecycleHelper.attach(activity);
        runOnUiThread();
    }

    /**
     *  Remove an activity from the queue
     *
     *  @param activity the activity that is to be removed
     */
    public void detachActivity(final Activity activity) {
        lifecycleHelper.detach(activity);
    }

    public void runOnView(View view, ApptimizeTask task) {
        // On the main thread the task runs at once; when ViewManager.controlFlag is non-zero, it
        // is also posted to the view.
        if (ProcessNames.isMainThread()) {
            runGuarded(task);
            if (ViewManager.controlFlag == 0) {
                return;
            }
        }
        view.post(wrapForUiThread(task));
    }

    public void postToView(View view, ApptimizeTask task) {
        view.post(wrapForUiThread(task));
    }

    private ApptimizeTask wrapForUiThread(final ApptimizeTask callback) {
        return new GuardedUiTask(this, callback);
    }

    public synchronized void runGuarded(ApptimizeTask callback) {
        // The earlier thread and flag are saved so calls can nest: an inner call puts back the
        // outer state instead of clearing it, even when the task throws.
        Thread previousThread = uiThread;
        uiThread = Thread.currentThread();
        boolean wasRunning = running;
        try {
            running = true;
            TaskRunner.run(className, callback);
        } finally {
            uiThread = previousThread;
            running = wasRunning;
        }
    }

    /**
     *  Submits the task to the task queue
     *
     *  @param callback the task to be run
     */
    public void queueTask(final ApptimizeTask callback) {
        submit(new SubmittedTask(this, callback));
    }

    /**
     *  Runs a task with the current activity once an activity is available
     *
     *  @param callback the task to be run
     */
    public void scheduleTask(ApptimizeTask callback) {
        runWithActivity(new TrackedRunnableCallback(this, callback));
    }

    /**
     *  Runs a callback that is passed the current activity, at once when called
     *  while the queue is running on its thread, else when an activity is active
     * 
     *  @param callback the callback to be run
     */
    public void runWithActivity(ActivityCallback callback) {
        // The callback runs directly only on the thread inside runGuarded or drainQueue, with the
        // tracer entered and exited around it when one is set; other threads queue the callback
        // for the next drain.
        if (running && uiThread == Thread.currentThread()) {
            try {
                if (IdGenerator.tracer != null) {
                    IdGenerator.tracer.enter(callback);
                }
                callback.run(lifecycleHelper.getActivity());
            } finally {
                if (IdGenerator.tracer != null) {
                    IdGenerator.tracer.exit();
                }
            }
            if (ViewManager.controlFlag == 0) {
                return;
            }
        }
        lifecycleHelper.enqueue(callback);
        runOnUiThread();
    }

    private void runOnUiThread() {
        final Activity activity = lifecycleHelper.getActivity();
        // With no current activity, a warning is logged and nothing is posted; queued callbacks
        // wait until attachActivity starts a drain.
        if (activity == null) {
            Logger.warning(className, messages[0]);
            return;
        }
        activity.runOnUiThread(new DrainTask(this, activity));
    }

    private synchronized void drainQueue(Activity activity) {
        int flag = ViewManager.controlFlag;
        // The activity can change between posting and running, so a drain for an activity that is
        // no longer current logs and returns without polling.
        if (lifecycleHelper.getActivity() != activity) {
            Logger.debug(className, messages[7]);
            return;
        }
        Thread previousThread = uiThread;
        uiThread = Thread.currentThread();
        boolean wasRunning = running;
        running = true;
        Activity previousActivity = currentActivity;
        currentActivity = activity;
        try {
            // Each callback is wrapped with the drained activity in an ActivityCallbackTask and
            // run through TaskRunner; polling continues until the stack returns null.
            ActivityCallback nextTask = lifecycleHelper.poll(activity);
            while (nextTask != null) {
                TaskRunner.run(className, new ActivityCallbackTask(this, nextTask, activity));
                nextTask = lifecycleHelper.poll(activity);
                if (flag != 0) {
                	break;
                }
            }
        } finally {
            uiThread = previousThread;
            running = wasRunning;
            currentActivity = previousActivity;
        }
    }


    public void submit(ApptimizeTask task) {
        taskQueue.enqueue(task);
    }

    public void checkUiThread() {
        // The thread is checked only when DebugFlags.checkThreads is set.
        if (DebugFlags.checkThreads && uiThread != Thread.currentThread()) {
            Logger.errorTagged(className, messages[5]);
            throw new IllegalStateException(messages[6]);
        }
    }

    public void checkActivity(Activity activity) {
    	if (lifecycleHelper.getActivity() != activity) {
    		Logger.errorTagged(className, messages[4]);
    		throw new IllegalStateException(messages[3]);
    	}
    }

    /**
     * Requires the caller to be on uiThread (when thread checks are on) and inside a guarded run
     * or drain; otherwise it logs and throws IllegalStateException.
     */
    public void checkAttached() {
        checkUiThread();
        if (running) return;
        Logger.errorTagged(className, messages[1]);
        throw new IllegalStateException(messages[2]);
        }

    /**
     * Gives static access to the private drainQueue for code that holds a queue instance.
     */
    static void drain(ActivityTaskQueue queue, Activity activity) {
        queue.drainQueue(activity);
    }
}
