/*
 * Adapts the analytics sink interface to an SdkSession: only tracked event names reach the
 * session, getCount always reports 0, and startSession notifies the listener; the other hooks do
 * nothing.
 */
package com.apptimize;

class SessionAnalyticsSink
    extends AnalyticsSink
{
    private Listener listener = null;

    private SdkSession tracker;

    public SessionAnalyticsSink(SdkSession tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void trackEvent(String event, String segment, long value,
                           Object[] experiments)
    {
        // Segment, value and experiments are dropped; the tracker receives only the event name.
        tracker.recordEvent(event);
    }

    @Override
    public void trackTiming(String category, String variable, long value,
                            Object[] experiments)
    {
    }

    @Override
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void startSession()
    {
        // The listener stays null until setListener is called, so a session started before that
        // notifies no one.
        if (listener != null)
            listener.onSessionStarted();
    }

    @Override
    public void endSession()
    {
    }

    @Override
    public void reset()
    {
    }
}
