/*
 * Holds a cycle id and a list of changes, and when run, hands a StyleApplyAction wrapping itself
 * to the view manager's handler.
 */
package com.apptimize;

import java.util.List;

class StyleApplyTask extends ApptimizeTask {
    final Integer cycleId;
    final List changes;
    final ViewManager viewManager;

    StyleApplyTask(final ViewManager viewManager, final Integer cycleId, final List changes) {
        this.viewManager = viewManager;
        this.cycleId = cycleId;
        this.changes = changes;
    }

    @Override
    public void run() {
        viewManager.handler.submit(new StyleApplyAction(this));
    }

}
