package com.apptimize;

/** The kind of value a condition's operator compares. */
public enum ValueType {
    SCALAR, KEY_VALUE, LIST, SET, LOGICAL, LOOKUP, INVALID
}
