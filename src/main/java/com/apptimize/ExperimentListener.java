/*
 * Each run schedules a new ViewRefreshTask (with false) on the owner's handler instead of
 * refreshing inside the notifying call. The tag parameter of the package constructor is ignored.
 */
package com.apptimize;

class ExperimentListener implements PendingAction {
    final ViewManager owner;

    private ExperimentListener(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.scheduleTask(new ViewRefreshTask(owner, false));
    }

    ExperimentListener(ViewManager owner, ViewManagerTag tag) {
        this(owner);
    }
}
