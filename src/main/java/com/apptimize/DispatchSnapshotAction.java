package com.apptimize;

/** Tells every ChangeListener of the snapshot change that a SnapshotChangedTask carries. */
class DispatchSnapshotAction extends ApptimizeTask {
    private final SnapshotChangedTask task;

    DispatchSnapshotAction(SnapshotChangedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (ChangeListener listener : task.owner.changeListeners) {
            listener.onSnapshotChanged(task.from, task.to, task.changeType);
        }
    }
}
