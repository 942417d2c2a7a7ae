/*
 * Holds an event name with a numeric value and, when run, queues a ValueEventAction built from
 * itself.
 */
package com.apptimize;

final class ValueEventTask extends ApptimizeTask {
    final String eventName;
    final double value;

    ValueEventTask(final String eventName, final double value) {
        this.eventName = eventName;
        this.value = value;
    }

    @Override
    public void run() {
        TaskQueue.enqueue(new ValueEventAction(this));
    }
}
