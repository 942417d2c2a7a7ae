package com.apptimize;

import java.util.Locale;

/** Which of the SDK's two key/value databases: the primary one and the secondary one. */
enum DatabaseType {
    PRIMARY, SECONDARY;

    String getFileName() {
        return "sdk_state_" + name().toLowerCase(Locale.US) + ".db";
    }
}
