package com.apptimize;

import android.os.Looper;

/** Log categories: the tags of some log lines, and the kind of a thread (main, the SDK's own, other) in that sort order. */
enum LogCategory {
    MAIN, SDK, OTHER;

    static final String TAG = LogCategory.class.getSimpleName();
    static final String RETRY = RetryCounter.class.getSimpleName();

    static LogCategory categoryForThread(Thread thread) {
        Looper main = Looper.getMainLooper();
        if (main != null && thread == main.getThread()) {
            return MAIN;
        }
        return thread instanceof LooperThread ? SDK : OTHER;
    }
}
