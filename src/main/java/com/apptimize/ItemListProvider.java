package com.apptimize;

import java.util.List;

/**
 * Interface for an object that provides lists of conditions.
 */
public interface ItemListProvider {
    /*
     * Get a list of all ready items.
     */
    public List<Condition> getReady();

    /*
     * Get a list of all pending items.
     */
    public List<Condition> getPending();
}
