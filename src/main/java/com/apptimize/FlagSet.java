package com.apptimize;

/** The flag state of a config walk: whether the node being walked is enabled for this user. */
public interface FlagSet {
    boolean isEnabled();
}
