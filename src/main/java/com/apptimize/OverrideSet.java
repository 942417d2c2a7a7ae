package com.apptimize;

/** The override state of a config walk: whether an override is set, its value for the current node, and whether it forces the node on. */
public interface OverrideSet {
    boolean hasOverride();

    Boolean getOverride();

    boolean isForceEnabled();
}
