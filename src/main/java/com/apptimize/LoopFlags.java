package com.apptimize;

/** Control-flow switch of the code's loops; it stays false. */
public class LoopFlags {
    public static boolean stop;
}
