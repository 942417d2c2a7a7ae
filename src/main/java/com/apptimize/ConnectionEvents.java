package com.apptimize;

// Process-wide notice that the dashboard connection became ready.
final class ConnectionEvents {
    private ConnectionEvents() {
    }

    static void onReady() {
        Diagnostics.record(ConnectionEvents.class.getSimpleName());
    }
}
