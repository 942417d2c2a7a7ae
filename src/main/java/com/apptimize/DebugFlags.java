package com.apptimize;

/** Debug switches, all off in a release build. */
public class DebugFlags {
    public static boolean debug;
    public static boolean checkThreads;
    public static boolean logStackTraces;
    public static boolean dumpViewStrings;
    public static boolean recordMethods;
}
