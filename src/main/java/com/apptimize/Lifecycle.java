package com.apptimize;

/** A provider that prepares what a config needs before it is applied; it runs {@code next} when done. */
interface Lifecycle {
    /** Prepares for a config that just arrived (may fetch resources). */
    void sync(Target target, ApptimizeTask next);

    /** Prepares for a config that is applied from local state (no fetching). */
    void loadLocal(Target target, ApptimizeTask next);
}
