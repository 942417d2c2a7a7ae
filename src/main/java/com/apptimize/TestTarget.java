package com.apptimize;

/** What an instant update or winner applies to when that is a test (see InstantUpdateRecord.getTargets). */
public interface TestTarget {
    TestRecord getTest();
}
