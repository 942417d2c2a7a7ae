package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Detects changes of the tests' run statuses and then has ExperimentManager evaluate its state again (on the actions lane). */
class ChangeDetector {
    final ExperimentManager owner;
    private final Set<String> statuses = new HashSet<String>();
    private boolean started;

    ChangeDetector(ExperimentManager owner) {
        this.owner = owner;
    }

    /** Starts detecting; statuses reported before are ignored. */
    synchronized void start() {
        started = true;
    }

    /** Takes the current statuses; a status not seen before asks for a state refresh. */
    synchronized void update(Set<String> current) {
        if (started && statuses.addAll(current)) {
            ExecutorLane.actions.submit(new Runnable() {
                @Override
                public void run() {
                    owner.refreshState();
                }
            });
        }
    }

    /** The key of a test's run status: the test, its variant and whether the run came before this start. */
    static String statusKey(ApptimizeTestInfo info, boolean enrolledBeforeStart) {
        return info.getTestId() + "/" + info.getEnrolledVariantId() + "/" + enrolledBeforeStart;
    }
}
