package com.apptimize;

/** Whether any pending condition of a node holds. */
public enum Highlight {
    HIGHLIGHTED, NORMAL
}
