/*
 * Holds an event name and, when run, queues an EventDispatchTask that records the event later.
 */
package com.apptimize;

final class EventTask extends ApptimizeTask {
    final String eventName;

    EventTask(final String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void run() {
        TaskQueue.enqueue(new EventDispatchTask(this));
    }
}
