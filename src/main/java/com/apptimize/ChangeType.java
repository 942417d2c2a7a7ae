package com.apptimize;

/** Why the state snapshot changed: a config was applied here (UPDATED), or the state came from another process (RESTORED). */
enum ChangeType {
    UPDATED, RESTORED
}
