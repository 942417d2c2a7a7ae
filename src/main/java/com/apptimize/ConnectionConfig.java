package com.apptimize;

// Options of the dashboard connection: connect timeout and the delay before a reconnect.
public class ConnectionConfig {
    private final int connectTimeoutMs;
    private final long retryDelayMs;

    public ConnectionConfig(int connectTimeoutMs, long retryDelayMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.retryDelayMs = retryDelayMs;
    }

    public int getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public long getRetryDelayMs() {
        return retryDelayMs;
    }
}
