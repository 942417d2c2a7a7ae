package com.apptimize;

/** Global switches. {@code enabled} turns on the SDK's internal logging; the others stay false. */
public class Flags {
    public static boolean enabled;
    public static boolean toggled;
    public static boolean shortCircuit;
}
