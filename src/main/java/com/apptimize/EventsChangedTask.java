/*
 * Delivers one fixed EventBatch to each listener in owner.changeListeners at the moment run
 * executes, in the collection's iteration order.
 */
package com.apptimize;

/** Tells DataSyncManager's listeners about a new event batch. */
class EventsChangedTask extends ApptimizeTask {
    private final DataSyncManager owner;
    private final EventBatch events;

    EventsChangedTask(DataSyncManager owner, EventBatch events) {
        this.owner = owner;
        this.events = events;
    }

    @Override
    public void run() {
        for (ChangeListener listener : owner.changeListeners) {
            listener.onEventsChanged(events);
        }
    }
}
