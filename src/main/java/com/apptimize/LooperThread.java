/*
 * Runs a background thread that prepares an Android Looper and keeps it looping, and lets the
 * caller fetch that Looper once it exists. create() starts the thread and blocks in startAndWait
 * until run() has set the looper field and counted down readyLatch. As a result, getLooper is
 * non-null for any thread obtained from create.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * This is a thread that prepares and holds onto a looper which will run in the background.
 */
public class LooperThread extends Thread {

    /**
     * Create and start the LooperThread.
     *
     * @return LooperThread
     */
    public static LooperThread create() {
        LooperThread looperThread = new LooperThread();
        looperThread.startAndWait();
        return looperThread;
    }

    private LooperThread() {
        super(LooperThread.strings[0]);
    }

    /**
     * Besides gating create, the countDown/await pair makes the looper write in run visible to the
     * waiting thread.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    private Looper looper;

    public Looper getLooper() {
        return looper;
    }

    private void startAndWait() {
        start();

        boolean interrupted = false;
        // An interrupt is recorded instead of ending the wait, so the wait always ends with the
        // looper set; the interrupt flag is restored afterward for the caller.
        while (readyLatch.getCount() > 0) {
            try {
                readyLatch.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        Logger.debug(tag, LooperThread.strings[1] + looper);
    }

    @Override
    public void run() {
        // prepare binds a new Looper to this thread, myLooper returns it, and loop then blocks,
        // processing messages until the looper is quit.
        Looper.prepare();
        looper = Looper.myLooper();
        readyLatch.countDown();
        Looper.loop();
    }

    private static final String tag = LooperThread.class.getSimpleName();


private static final String[] strings;


static {
    // Fills slot 0 on the first pass and slot 1 on the second, XORing each character with a key
    // that cycles every five positions; slot 0 becomes the thread name and slot 1 the log prefix.
    String[] ss = new String[2];
    int currentStringIndex = 0;
    int state = -1;
    String currentString = "";
    L: while (true) {
        int currentState = state;
        String currentString_ = currentString;
        char[] chars = currentString_.toCharArray();
        char[] dchars = chars;
        int i = 0;
        int e = dchars.length;
        while (true) {
            if (e <= i) {
                break;
            }
            char c = dchars[i];
            char xv;
            switch (i % 5) {
                case 0:  xv = 20;  break;
                case 1:  xv = 71;  break;
                case 2:  xv = 50;  break;
                case 3:  xv = 2;  break;
                default: xv = 63;  break;
            }
            c ^= xv;
            dchars[i] = c;
            i++;
        }
        String s = new String(dchars).intern();
        switch (currentState) {
            case 0:
                ss[currentStringIndex] = s;
                break L;
            default:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 1; state = 0;
                continue L;
        }
    }
    strings = ss;
}
}
