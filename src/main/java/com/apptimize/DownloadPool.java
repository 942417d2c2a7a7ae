/*
 * Each fetch waits for a semaphore permit and opens a connection with the same timeout for connect
 * and read. It rejects non-2xx HTTP statuses and reads the whole body into memory. The permit and
 * the connection are released in finally blocks whether the fetch succeeds or throws.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.concurrent.Semaphore;

// HTTP(S) image fetches over HttpURLConnection, at most a fixed number at a time.
public class DownloadPool {
    private final Semaphore slots;
    private final int timeoutMs;

    public DownloadPool(int maxParallel, int timeoutMs) {
        // The permit count caps how many fetches run at once; extra callers wait in fetch.
        this.slots = new Semaphore(maxParallel);
        this.timeoutMs = timeoutMs;
    }

    byte[] fetch(URI uri) throws IOException {
        // Interrupting the thread does not end the wait for a permit.
        slots.acquireUninterruptibly();
        try {
            URLConnection connection = uri.toURL().openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Integer division groups status codes by their first digit: 404/100 is 4, so it
            // throws, while 204/100 is 2, so it passes.
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
                throw new IOException(((HttpURLConnection) connection).getResponseCode() + " " + uri);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        } finally {
            // The permit is returned even when the connection or the read throws, so a failure
            // does not shrink the pool.
            slots.release();
        }
    }
}
