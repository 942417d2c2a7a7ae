package com.apptimize;

import java.util.ArrayDeque;

/** Keeps a copy of the latest log lines of every level (the SDK's in-memory log). */
final class LogSink {
    static final int MAX_LINES = 500;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    private LogSink() {
    }

    static synchronized void write(String level, String tag, String message, Throwable throwable) {
        StringBuilder line = new StringBuilder().append(level).append(' ').append(tag).append(' ').append(message);
        if (throwable != null) {
            line.append('\n').append(Logger.getStackTraceString(throwable));
        }
        lines.addLast(line.toString());
        if (lines.size() > MAX_LINES) {
            lines.removeFirst();
        }
    }
}
