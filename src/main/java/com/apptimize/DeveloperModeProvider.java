package com.apptimize;

/** Tells whether the app runs on a developer build of the OS, or might run in developer mode. */
interface DeveloperModeProvider {
    boolean isDeveloperBuild();

    boolean mightBeDeveloperMode();
}
