package com.apptimize;

/** One open unit of work in a TimingSample: its name and start time (ms). */
class TimingSlot {
    final String name;
    final long start;

    TimingSlot(String name, long start) {
        this.name = name;
        this.start = start;
    }
}
