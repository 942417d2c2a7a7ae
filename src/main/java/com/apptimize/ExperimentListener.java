package com.apptimize;

class ExperimentListener implements PendingAction {
    final ViewManager owner;

    private ExperimentListener(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduleRefresh(false);
    }

    ExperimentListener(ViewManager owner, ViewManagerTag tag) {
        this(owner);
    }
}
