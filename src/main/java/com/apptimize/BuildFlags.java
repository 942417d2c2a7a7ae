package com.apptimize;

/** Build switches; {@code debug} is false in a release build. */
public class BuildFlags {
    public static boolean debug;
}
