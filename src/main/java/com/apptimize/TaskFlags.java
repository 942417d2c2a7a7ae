package com.apptimize;

/** Control-flow switch of the task code; it stays false. */
public class TaskFlags {
    public static boolean stop;
}
