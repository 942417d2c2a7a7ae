package com.apptimize;

class SessionCallback implements PendingAction {
    final ViewManager owner;

    private SessionCallback(ViewManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewManager.access$4000(owner, false);
    }

    SessionCallback(ViewManager owner, ViewManagerTag tag) {
        this(owner);
    }
}
