package com.apptimize;

/** The kind of a recorded event: the record types of the result builders, the app event categories and the attribute kinds (by key prefix). */
public enum EventType {
    EMPTY, NOOP, NAMED, COUNT, INTERVAL, PROPERTIES, SPAN, DURATION, BATCH,
    METRIC, DATA, ATTRIBUTE, VIEW, INTERACTION, SESSION,
    APP_LIFECYCLE, CUSTOM_EVENT, SCREEN_VIEW, VIEW_APPEAR, VIEW_DISAPPEAR, TAP, SCROLL,
    FRAGMENT_SHOWN, FRAGMENT_HIDDEN, FRAGMENT_CHANGED,
    DEFAULT, CUSTOM, SYSTEM, USER, DEVICE;

    /** The name of this type on the wire. */
    public String getKey() {
        return name().toLowerCase(java.util.Locale.US);
    }

    /** The label written into result records. */
    public String getLabel() {
        return getKey();
    }

    /** The one-character prefix of metric keys recorded for this type. */
    public String getV3Prefix() {
        return String.valueOf((char) ('A' + ordinal()));
    }
}
