/*
 * An abstract sink for counted events and timings, each with a category, action and value array,
 * plus session start and end, flush, reset and a count.
 */
package com.apptimize;

abstract class AnalyticsSink {

    abstract void trackEvent(String category, String action, long count, Object[] values);
    abstract void trackTiming(String category, String action, long count, Object[] values);
    abstract void setListener(Listener listener);
    abstract void startSession();
    abstract void endSession();
    abstract void flush();
    abstract void reset();
    abstract int getCount();
}
