package com.apptimize;

/** A user's sampling bucket: its stored code and the share of users that fall into it. */
enum SamplingLevel {
    UNSET(-1, 0), DEFAULT(0, 0), SAMPLED(1, 0.1), NOT_SAMPLED(2, 0), TRACKED(3, 0.01), CONTROL(4, 0.01);

    private final int value;
    private final double fraction;

    SamplingLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
