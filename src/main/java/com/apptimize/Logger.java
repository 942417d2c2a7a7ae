/*
 * Routes every public log call into one of two internal methods. Each call first checks
 * Flags.enabled and its tagged flag to decide whether to log at all and under which tag. Unless
 * the call is scoped, the line is copied into LogSink. The line is then filtered against logLevel
 * and written to Android's Log with a per-level prefix taken from logPrefixes. The prefixes are
 * built once by the static initializer. When hooks are pending and Flags.enabled is off, a
 * throwable is swapped for a trimmed copy before it is written anywhere.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class Logger {
    public static int logFlags = 0;

    /**
     * Takes effect on the next log call; logLevel is consulted only while Flags.enabled is false.
     */
    public static void setLogLevel(ApptimizeOptions.LogLevel level) {
        logLevel = level;
    }

    /**
     * Returns a copy of the given throwable and of its cause chain, where each copy
     * keeps at most the top element of the original stack trace.
     */
    private static Throwable copyThrowable(Throwable t) {
        // A null cause ends the recursion, so the copied chain ends where the original does.
        if (t == null) {
            return null;
        }
        // The cause is copied first, so the whole chain is rebuilt bottom-up. Only the message and
        // the top frame survive, and every copy is a plain Throwable whatever the original's class
        // was.
        Throwable c = new Throwable(t.getMessage(), copyThrowable(t.getCause()));
        // Guards the index 0 read below, which would throw on an empty stack trace.
        if (t.getStackTrace().length == 0) {
            c.setStackTrace(new StackTraceElement[]{});
        }
        else {
            c.setStackTrace(new StackTraceElement[]{t.getStackTrace()[0]});
        }
        return c;
    }

    /**
     * Delegates to Android's Log, which formats the full trace and causes of the given throwable.
     */
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * Filled once by the static block below. The indices used in both switches and in the
     * fallback-tag lines depend on this table's order, so any change to the table must be checked
     * against all of them.
     */
    private static final String[] logPrefixes;

    static {
        String[] encoded = new String[] {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
        };
        logPrefixes = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5,
        // 10 and so on share one key and the five keys repeat along the string.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 127;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 59;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal results share one String instance.
            logPrefixes[n] = new String(chars).intern();
        }
    }

    /**
     * Defaults to VERBOSE. It is compared by ordinal, and only while Flags.enabled is off.
     */
    private static LogLevel logLevel = LogLevel.VERBOSE;

    /**
     * The public methods below differ only in the level and the two flags they pass. Tagged calls
     * still log, under a fallback tag, when Flags.enabled is off. Scoped calls skip the LogSink
     * copy. WithThrowable variants attach the throwable to both outputs.
     */
    public static void debug(String logTag, String message) {
        logInternal(LogLevel.DEBUG, false, false, logTag, message);
    }

    public static void debugWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.DEBUG, false, false, logTag, message, throwable);
    }

    public static void error(String logTag, String message) {
        logInternal(LogLevel.ERROR, false, false, logTag, message);
    }

    public static void errorWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.ERROR, false, false, logTag, message, throwable);
    }

    public static void info(String logTag, String message) {
        logInternal(LogLevel.INFO, false, false, logTag, message);
    }

    public static void infoWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.INFO, false, false, logTag, message, throwable);
    }

    public static void verbose(String logTag, String message) {
        logInternal(LogLevel.VERBOSE, false, false, logTag, message);
    }

    public static void warning(String logTag, String message) {
        logInternal(LogLevel.WARNING, false, false, logTag, message);
    }

    public static void warningWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.WARNING, false, false, logTag, message, throwable);
    }

    public static void debugTagged(String logTag, String message) {
        logInternal(LogLevel.DEBUG, true, false, logTag, message);
    }

    public static void errorTagged(String logTag, String message) {
        logInternal(LogLevel.ERROR, true, false, logTag, message);
    }

    public static void errorTaggedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.ERROR, true, false, logTag, message, throwable);
    }

    public static void infoTagged(String logTag, String message) {
        logInternal(LogLevel.INFO, true, false, logTag, message);
    }

    public static void infoTaggedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.INFO, true, false, logTag, message, throwable);
    }

    public static void verboseTagged(String logTag, String message) {
        logInternal(LogLevel.VERBOSE, true, false, logTag, message);
    }

    public static void warningTagged(String logTag, String message) {
        logInternal(LogLevel.WARNING, true, false, logTag, message);
    }

    public static void warningTaggedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.WARNING, true, false, logTag, message, throwable);
    }

    public static void debugScoped(String logTag, String message) {
        logInternal(LogLevel.DEBUG, false, true, logTag, message);
    }

    public static void debugScopedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.DEBUG, false, true, logTag, message, throwable);
    }

    public static void errorScoped(String logTag, String message) {
        logInternal(LogLevel.ERROR, false, true, logTag, message);
    }

    public static void errorScopedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.ERROR, false, true, logTag, message, throwable);
    }

    public static void infoScoped(String logTag, String message) {
        logInternal(LogLevel.INFO, false, true, logTag, message);
    }

    public static void infoScopedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.INFO, false, true, logTag, message, throwable);
    }

    public static void warningScoped(String logTag, String message) {
        logInternal(LogLevel.WARNING, false, true, logTag, message);
    }

    public static void warningScopedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.WARNING, false, true, logTag, message, throwable);
    }

    public static void debugTaggedScoped(String logTag, String message) {
        logInternal(LogLevel.DEBUG, true, true, logTag, message);
    }

    public static void errorTaggedScoped(String logTag, String message) {
        logInternal(LogLevel.ERROR, true, true, logTag, message);
    }

    public static void errorTaggedScopedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.ERROR, true, true, logTag, message, throwable);
    }

    public static void infoTaggedScoped(String logTag, String message) {
        logInternal(LogLevel.INFO, true, true, logTag, message);
    }

    public static void verboseTaggedScoped(String logTag, String message) {
        logInternal(LogLevel.VERBOSE, true, true, logTag, message);
    }

    public static void warningTaggedScoped(String logTag, String message) {
        logInternal(LogLevel.WARNING, true, true, logTag, message);
    }

    public static void warningTaggedScopedWithThrowable(String logTag, String message, Throwable throwable) {
        logInternalWithThrowable(LogLevel.WARNING, true, true, logTag, message, throwable);
    }

    /**
     * Shared path for calls without a throwable. The order is: gate, LogSink copy, level filter,
     * then the logcat write.
     */
    private static void logInternal(LogLevel level, boolean isTagged, boolean isScoped, String logTag, String message) {

        // When logging is off, untagged calls end here. Tagged calls continue with the caller's
        // tag replaced by the entry at index 10.
        if (!Flags.enabled) {
            if (isTagged) {
                logTag = logPrefixes[10];
            } else {
                return;
            }
        }

        // LogSink gets the line before the level filter, so it also keeps lines that logcat will
        // not receive.
        if (!isScoped) {
            LogSink.write(level.getTag(), logTag, message, null);
        }

        // The filter applies only when Flags.enabled is off: a call is dropped when its level's
        // ordinal is lower than logLevel's. With the flag on, every level reaches logcat.
        if (!Flags.enabled
                && logLevel.ordinal() > level.ordinal())
            return;

        // Each level takes its own prefix from the table. A level not named here writes nothing to
        // logcat.
        switch(level) {
            case ERROR:
                Log.e(logTag, logPrefixes[6] + message);
                break;
            case WARNING:
                Log.w(logTag, logPrefixes[7] + message);
                break;
            case INFO:
                Log.i(logTag, logPrefixes[11] + message);
                break;
            case DEBUG:
                Log.d(logTag, logPrefixes[9] + message);
                break;
            case VERBOSE:
                Log.v(logTag, logPrefixes[8] + message);
                break;
        }
    }

    /**
     * Same path as logInternal, but with a different fallback tag and its own prefix indices, and
     * it can trim the throwable.
     */
    private static void logInternalWithThrowable(
            LogLevel level,
            boolean isTagged,
            boolean isScoped,
            String logTag,
            String message,
            Throwable throwable) {

        // The fallback tag for throwable calls is the entry at index 2, not index 10.
        if (!Flags.enabled) {
            if (isTagged) {
                logTag = logPrefixes[2];
            } else {
                return;
            }
        }

        // With Flags.enabled off, only tagged calls get this far, because untagged ones returned
        // above. The trimmed copy then replaces the throwable for both LogSink and logcat.
        if (ApptimizeRuntime.hasPendingHooks() && !Flags.enabled) {
            // Log a trimmed copy of the throwable instead of the original.
            throwable = Logger.copyThrowable(throwable);
        }

        if (!isScoped) {
            LogSink.write(level.getTag(), logTag, message, throwable);
        }

        if (!Flags.enabled
                && logLevel.ordinal() > level.ordinal())
            return;

        // The prefix indices 0 to 5 here are distinct from the ones logInternal uses.
        switch(level) {
            case ERROR:
                Log.e(logTag, logPrefixes[0] + message, throwable);
                break;
            case WARNING:
                Log.w(logTag, logPrefixes[4] + message, throwable);
                break;
            case INFO:
                Log.i(logTag, logPrefixes[1] + message, throwable);
                break;
            case DEBUG:
                Log.d(logTag, logPrefixes[3] + message, throwable);
                break;
            case VERBOSE:
                Log.v(logTag, logPrefixes[5] + message, throwable);
                break;
        }
    }

}
