package com.apptimize;

/**
 * A task that does nothing.
 */
final class NoOpTask extends ApptimizeTask
{

    @Override
    public void run() { }
}
