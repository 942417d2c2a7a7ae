/*
 * A timestamped, named sample holding a TimingSlot array sized by IdGenerator.slotCount, with
 * count and depth counters that start at zero.
 */
package com.apptimize;

class TimingSample {
    long timestamp;
    String name;
    TimingSlot[] slots;
    int count;
    int depth;
    final IdGenerator owner;

    TimingSample(IdGenerator owner, long time, String n) {
        this.owner = owner;
        count = 0;
        depth = 0;
        slots = new TimingSlot[IdGenerator.slotCount];
        timestamp = time;
        name = n;
    }

    @Override
    public String toString() {
        // Formats as timestamp, count and depth separated by spaces, for example "1200 3 1".
        return "" + timestamp + " " + count + " " + depth;
    }
}
