package com.apptimize;

import java.util.Date;
import java.util.TimeZone;

/** A Date made from a millisecond timestamp; it prints in the given time zone (the default one when null). */
class TimestampDate extends Date {
    private final TimeZone zone;

    TimestampDate(Long millis, TimeZone zone) {
        super(millis);
        this.zone = zone;
    }

    @Override
    public String toString() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US);
        format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
        return format.format(this);
    }
}
