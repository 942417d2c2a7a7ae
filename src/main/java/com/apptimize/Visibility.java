package com.apptimize;

/** Whether a node is enabled in a walk. */
public enum Visibility {
    VISIBLE, HIDDEN
}
