package com.apptimize;

/** A retry count that CounterTask advances (wrapping to 0 after Integer.MAX_VALUE). */
class RetryCounter {
    private int count;

    static int countOf(RetryCounter counter) {
        return counter.count;
    }

    static int setCount(RetryCounter counter, int count) {
        counter.count = count;
        return count;
    }
}
