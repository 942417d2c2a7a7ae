package com.apptimize;

/** A piece of state that SettingsStore persists and that is mirrored to the app's other processes. */
public interface Evaluator {
    /** A checksum of the current state, compared across processes. */
    long checksum();

    /** Loads the state from storage. */
    void load();

    /** Asks for the state to be saved. */
    void persist();

    /** Publishes the state after it was saved. */
    void publish();
}
