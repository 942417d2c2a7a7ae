package com.apptimize;

import java.util.Date;

/** A cache file as read at start-up: when it was last written, its text, and where it came from (may be null). */
class CachedConfig {
    private final Date date;
    private final String content;
    private final String source;

    CachedConfig(Date date, String content, String source) {
        this.date = date;
        this.content = content;
        this.source = source;
    }

    Date getDate() {
        return date;
    }

    String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return (source != null ? source + "@" : "") + date.getTime() + ":" + content;
    }
}
