package com.apptimize;

/** Wall-clock time in milliseconds, for the periodic tasks. */
class Clock {
    long currentTime() {
        return System.currentTimeMillis();
    }

    /** The time {@code offset} milliseconds before now. */
    long timeFrom(Long offset) {
        return currentTime() - offset;
    }

    /** Monotonic milliseconds, for timing durations (see elapsedSince). */
    long now() {
        return System.nanoTime() / 1000000L;
    }

    /** Milliseconds since {@code start}, a value of now(). */
    long elapsedSince(long start) {
        return now() - start;
    }
}
