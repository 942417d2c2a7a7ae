package com.apptimize;

class ExperimentListener implements PendingAction {
    final ViewManager owner;

    private ExperimentListener(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewManager.access$4000(owner, false);
    }

    ExperimentListener(ViewManager owner, ViewManagerTag tag) {
        this(owner);
    }
}
