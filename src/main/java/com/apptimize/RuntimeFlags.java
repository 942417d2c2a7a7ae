package com.apptimize;

/** Control-flow switches of the code; they stay at false and 0. */
public class RuntimeFlags {
    public static int level;
    public static boolean active;
    public static boolean flipped;
}
