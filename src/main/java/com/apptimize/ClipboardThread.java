/*
 * Reads the clipboard's primary clip into a shared AtomicReference on a thread of its own. run
 * prepares a Looper if the thread has none, asks the clipboard service for the clip and quits the
 * Looper afterwards.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the primary clip on a thread of its own (with a Looper, as the clipboard service needs one). */
class ClipboardThread extends Thread {
    private final Context context;
    private final AtomicReference<ClipData> result;

    ClipboardThread(Context context, AtomicReference<ClipData> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clipboard service stores null.
            result.set(manager != null ? manager.getPrimaryClip() : null);
        } catch (SecurityException e) {
            Logger.warningTaggedWithThrowable(ProcessNames.TAG, e.toString(), e);
        } finally {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
