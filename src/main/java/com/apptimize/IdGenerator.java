package com.apptimize;

import android.os.SystemClock;

import java.io.PrintStream;

/** The SDK's tracer: names objects, writes trace lines to output while tracing is on, and times nested units of work per thread. */
final class IdGenerator {
    /** The nesting depth timed per thread. */
    static int slotCount = 16;
    /** The number of idle threads whose samples are kept. */
    static int maxEntries = 32;
    /** Where trace lines go; null while tracing is off. */
    static volatile PrintStream output;
    /** Times activity callbacks (enter/exit); null while tracing is off. */
    static volatile IdGenerator tracer;
    /** Times queued tasks (begin/end); null while tracing is off. */
    static volatile IdGenerator tracker;
    private static volatile String label = "";

    private final String name;
    private final EntryCache samples = new EntryCache(this);

    private IdGenerator(String name) {
        this.name = name;
    }

    /** A name for an object that tells instances apart: its class and identity hash. */
    static String idFor(Object object) {
        return object == null ? String.valueOf((Object) null)
                : object.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(object));
    }

    /** Sets the label (e.g. the user) that heads every following trace line. */
    static void register(String label) {
        IdGenerator.label = label == null ? "" : label;
        log(IdGenerator.label);
    }

    static void log(String message) {
        PrintStream out = output;
        if (out != null) {
            out.println(SystemClock.uptimeMillis() + " " + Thread.currentThread().getName() + " " + label + " " + message);
        }
    }

    /** Logs a measurement, credited to the task that the current thread runs. */
    static void record(String message) {
        IdGenerator current = tracker;
        String unit = current == null ? null : current.currentUnit();
        log(unit == null ? message : unit + " " + message);
    }

    void enter(Object unit) {
        long thread = Thread.currentThread().getId();
        synchronized (samples) {
            TimingSample sample = samples.get(thread);
            if (sample == null) {
                sample = new TimingSample(this, SystemClock.uptimeMillis(), Thread.currentThread().getName());
                samples.put(thread, sample);
            }
            if (sample.count < sample.slots.length) {
                sample.slots[sample.count] = new TimingSlot(idFor(unit), SystemClock.uptimeMillis());
            }
            sample.count++;
            sample.depth = Math.max(sample.depth, sample.count);
        }
    }

    void exit() {
        TimingSlot slot = null;
        synchronized (samples) {
            TimingSample sample = samples.get(Thread.currentThread().getId());
            if (sample == null || sample.count == 0) {
                return;
            }
            sample.count--;
            if (sample.count < sample.slots.length) {
                slot = sample.slots[sample.count];
                sample.slots[sample.count] = null;
            }
        }
        if (slot != null) {
            log(name + " " + slot.name + " " + (SystemClock.uptimeMillis() - slot.start));
        }
    }

    void begin(Object task) {
        enter(task);
    }

    void end() {
        exit();
    }

    private String currentUnit() {
        synchronized (samples) {
            TimingSample sample = samples.get(Thread.currentThread().getId());
            if (sample == null || sample.count == 0 || sample.count > sample.slots.length) {
                return null;
            }
            return sample.slots[sample.count - 1].name;
        }
    }
}
