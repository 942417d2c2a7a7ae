/*
 * Keeps at most one SocketConnection at a time, with the connection, wanted and retryPending
 * fields guarded by this object's monitor. connect and disconnect set whether a connection is
 * wanted. An error drops the connection and schedules one delayed reopen on a single daemon
 * thread. Events from SocketConnection are matched by identity against the current connection, so
 * events from a dropped one are ignored. callback.onDisconnected is always called after the lock
 * is released.
 */
package com.apptimize;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Socket client of the dashboard at the address its caller gives ("host:port" or "scheme://host:port"); reconnects after errors while wanted.
public class MessageTransport {
    private static final String TAG = MessageTransport.class.getSimpleName();
    private final String address;
    private final ConnectionConfig config;
    private final TransportCallback callback;
    /**
     * A single daemon thread that also goes to each SocketConnection, so retries and connection
     * work share one thread and do not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Null when no connection exists. Replaced on each open, and used as the identity token in
     * onOpen and onFrame.
     */
    private SocketConnection connection;
    /**
     * Set by connect and cleared by disconnect. reset and retries reopen only while it is true.
     */
    private boolean wanted;
    /**
     * Allows at most one scheduled retry at a time. It is set in onError and cleared when the
     * retry runs.
     */
    private boolean retryPending;

    public MessageTransport(String address, ConnectionConfig config, TransportCallback callback, AppContext appContext) {
        this.address = address;
        this.config = config;
        this.callback = callback;
    }

    /**
     * Calling this again while a connection exists, even one not yet open, changes nothing beyond
     * the flag.
     */
    public synchronized void connect() {
        wanted = true;
        if (connection == null) {
            open();
        }
    }

    public void disconnect() {
        boolean dropped;
        synchronized (this) {
            wanted = false;
            dropped = drop();
        }
        // The drop happened under the lock; the listener is told here, outside it.
        if (dropped) {
            callback.onDisconnected();
        }
    }

    // Drops the current connection and, if one is wanted, opens a new one.
    public void reset() {
        boolean dropped;
        synchronized (this) {
            // The drop and the reopen happen under one lock, so no other caller sees the gap
            // between them.
            dropped = drop();
            if (wanted) {
                open();
            }
        }
        if (dropped) {
            callback.onDisconnected();
        }
    }

    /**
     * The connection reference is read under the lock and used outside it. When there is no open
     * connection, the JSON is discarded and only the address is logged.
     */
    public void send(JSONObject json) {
        SocketConnection c;
        synchronized (this) {
            c = connection;
        }
        if (c != null && c.isOpen()) {
            c.send(json.toString());
        } else {
            Logger.debug(TAG, address);
        }
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    public String getAddress() {
        return address;
    }

    private void open() {
        URI uri;
        try {
            uri = URI.create(address.contains("://") ? address : "tcp://" + address);
        } catch (IllegalArgumentException e) {
            Logger.errorWithThrowable(TAG, address, e);
            return;
        }
        if (uri.getHost() == null || uri.getPort() < 0) {
            Logger.error(TAG, address);
            return;
        }
        // The connection is stored before open is called, so its callbacks already match the
        // identity checks.
        connection = new SocketConnection(this, executor);
        connection.open(uri.getHost(), uri.getPort(), config.getConnectTimeoutMs());
    }

    // The callback hears of a drop outside this lock, as the channel calls in under its own.
    private boolean drop() {
        if (connection == null) {
            return false;
        }
        connection.close();
        connection = null;
        return true;
    }

    synchronized void onOpen(SocketConnection c) {
        if (c == connection) {
            callback.onConnected();
        }
    }

    /**
     * The current-connection check is done under the lock, and the text is delivered after the
     * lock is released.
     */
    void onFrame(SocketConnection c, String text) {
        synchronized (this) {
            if (c != connection) {
                return;
            }
        }
        callback.onMessage(text);
    }

    void onError(Exception e) {
        Logger.warningWithThrowable(TAG, address, e);
        synchronized (this) {
            // Nothing happens if a connection is no longer wanted, a retry is already pending, or
            // there was nothing to drop.
            if (!wanted || retryPending || !drop()) {
                return;
            }
            retryPending = true;
            scheduleRetry();
        }
        callback.onDisconnected();
    }

    /**
     * Runs once after the configured delay. It rechecks wanted and connection because a disconnect
     * or connect may have happened in the meantime.
     */
    private void scheduleRetry() {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (MessageTransport.this) {
                    retryPending = false;
                    if (wanted && connection == null) {
                        open();
                    }
                }
            }
        }, config.getRetryDelayMs(), TimeUnit.MILLISECONDS);
    }
}
