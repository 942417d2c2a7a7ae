package com.apptimize;

/** A test of the applied config as the user is enrolled in it: the test and its chosen variant. */
public interface TestRecord {
    Long getId();

    String getTestName();

    String getVariantName();

    Long getVariantId();

    String getVariantKey();

    long getSessionVersion();

    int getVariantIndex();

    /** When the user was enrolled (ms since the epoch), or null. */
    Long getEnrolledAt();
}
