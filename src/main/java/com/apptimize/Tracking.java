package com.apptimize;

/** Whether all ready conditions of a node hold. */
public enum Tracking {
    TRACKED, UNTRACKED
}
