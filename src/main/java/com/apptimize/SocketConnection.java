/*
 * Keeps one TCP connection that exchanges length-prefixed text frames with a MessageTransport
 * listener. open connects on the executor and reports onOpen or onError. After a successful open,
 * a daemon thread reads frames and hands each to onFrame until the stream fails. send and close
 * queue their write and close tasks on the same executor as open.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

// Frame format, both ways: a 4-byte big-endian length, then that many bytes of UTF-8 JSON. Writes and closes run in order on one executor.
class SocketConnection {
    static final String TAG = SocketConnection.class.getSimpleName();
    /**
     * 16 << 20 is 16,777,216 bytes, the largest frame body that read accepts.
     */
    private static final int MAX_FRAME = 16 << 20;
    volatile Socket socket;
    /**
     * Set by close so that the read error caused by closing the socket is not reported to the
     * listener.
     */
    private volatile boolean closing;
    final Object lock = new Object();
    final MessageTransport listener;
    private final ExecutorService executor;

    SocketConnection(MessageTransport listener, ExecutorService executor) {
        this.listener = listener;
        this.executor = executor;
    }

    // Opens the socket on the executor, then reads frames on a thread of its own until the socket closes.
    void open(final String host, final int port, final int timeoutMs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), timeoutMs);
                    s.setTcpNoDelay(true);
                    // The field is assigned only after connect succeeds, so isOpen stays false
                    // while connecting.
                    synchronized (lock) {
                        socket = s;
                    }
                } catch (IOException e) {
                    listener.onError(e);
                    return;
                }
                // onOpen runs on the executor thread before the reader starts, so the listener
                // sees no frame before it.
                listener.onOpen(SocketConnection.this);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(s);
                    }
                }, TAG);
                // A daemon thread, so a reader blocked in readInt does not keep the JVM alive.
                reader.setDaemon(true);
                reader.start();
            }
        });
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                // A negative or oversized length ends the loop as an IOException carrying the
                // length, before any buffer is allocated.
                if (length < 0 || length > MAX_FRAME) {
                    throw new IOException(String.valueOf(length));
                }
                byte[] body = new byte[length];
                in.readFully(body);
                listener.onFrame(this, new String(body, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Any IOException ends reading, including end of stream, where readInt throws
            // EOFException; it is passed to onError unless close was called.
            if (!closing) {
                listener.onError(e);
            }
        }
    }

    void send(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[4 + body.length];
        // Writes the body length big-endian: i = 0 shifts by 24 for the high byte, so a 300-byte
        // body gives the bytes 0, 0, 1, 44.
        for (int i = 0; i < 4; i++) {
            frame[i] = (byte) (body.length >>> (24 - 8 * i));
        }
        System.arraycopy(body, 0, frame, 4, body.length);
        executor.execute(new FrameWriteTask(this, frame));
    }

    void close() {
        // Set before the close is queued, so the reader that the close wakes already sees it.
        closing = true;
        executor.execute(new CloseSocketTask(this));
    }

    boolean isOpen() {
        // Reads the volatile field once, so all three checks test the same socket.
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }
}
