/*
 * Builds upload payloads and runs uploads on one daemon thread. scheduleSend, sendNow and flush
 * all queue the same runnable, which calls the bound ExperimentManager's sendPendingData. That
 * runnable does nothing before bind sets an owner or after stop. upload serializes everything into
 * one JSON array string and posts it to each endpoint through ApiClient.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Uploads ExperimentManager's pending results (ApiClient.requestEvents, a gzip POST): after the upload interval, at once, and when the app goes to the background. */
public class EventUploader {
    private static final String TAG = EventUploader.class.getSimpleName();
    private final ApiClient apiClient;
    private final long intervalMs;
    /**
     * The thread is a daemon, so a pending delayed upload does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            // Reading the volatile owner once means the null check and the call use the same
            // reference, even if bind runs at the same time.
            ExperimentManager target = owner;
            if (target != null && !stopped) {
                target.sendPendingData();
            }
        }
    };
    /**
     * Volatile because bind and stop write these fields on caller threads while send reads them on
     * the executor thread.
     */
    private volatile ExperimentManager owner;
    private volatile boolean stopped;
    private ScheduledFuture<?> scheduled;

    public EventUploader(ApiClient apiClient, long intervalMs) {
        this.apiClient = apiClient;
        this.intervalMs = intervalMs;
    }

    void bind(ExperimentManager owner) {
        this.owner = owner;
    }

    /** Sends after the upload interval, unless a send is already due. */
    synchronized void scheduleSend() {
        // Coalesces sends: while one delayed send is pending, further calls add nothing, so many
        // calls within intervalMs produce one upload. Once that send has run (isDone), the next
        // call schedules again.
        if (stopped || (scheduled != null && !scheduled.isDone())) {
            return;
        }
        scheduled = executor.schedule(send, intervalMs, TimeUnit.MILLISECONDS);
    }

    synchronized void sendNow() {
        // The stopped check also keeps execute from being called on the executor after stop has
        // shut it down.
        if (!stopped) {
            executor.execute(send);
        }
    }

    /** The app went to the background: sends what is pending now. */
    void flush() {
        sendNow();
    }

    synchronized void stop() {
        stopped = true;
        if (scheduled != null) {
            scheduled.cancel(false);
        }
        // A task already queued may still start, but send checks stopped first, so it does
        // nothing.
        executor.shutdown();
    }

    /** Posts the results to each endpoint; returns the connection of the last accepted post, or null when none was accepted. */
    HttpURLConnection upload(List<String> endpoints, UpdateRecord record, EventBatch metrics, Map<String, Object> attributes,
                             Map<String, Object> defaults, long lastVersion, List<JSONObject> events, Snapshot snapshot) {
        final String payload;
        try {
            JSONArray eventArray = new JSONArray();
            for (JSONObject event : events) {
                eventArray.put(event);
            }
            // The receiver reads this array by position; a null snapshot still produces an empty
            // array, so the last slot is always present.
            payload = new JSONArray()
                    .put(record.toJson())
                    .put(metrics.toJson())
                    .put(new JSONObject(attributes))
                    .put(new JSONObject(defaults))
                    .put(lastVersion)
                    .put(eventArray)
                    .put(snapshot == null ? new JSONArray() : new JSONArray(snapshot.getExperimentIds()))
                    .toString();
        } catch (JSONException e) {
            Logger.errorTaggedWithThrowable(TAG, String.valueOf(endpoints), e);
            // If serialization fails, nothing is posted to any endpoint.
            return null;
        }
        // The AtomicReference lets the anonymous callback hand back a connection. When several
        // posts succeed, the last callback to run wins.
        final AtomicReference<HttpURLConnection> accepted = new AtomicReference<HttpURLConnection>();
        for (final String endpoint : endpoints) {
            apiClient.requestEvents(endpoint, payload, new ApiCallback<JSONObject>() {
                @Override
                public void onSkipped() {
                    Logger.debugTagged(TAG, endpoint);
                }

                @Override
                public void onNotModified() {
                    Logger.debugTagged(TAG, endpoint);
                }

                @Override
                public void onSuccess(JSONObject result, HttpURLConnection connection) {
                    accepted.set(connection);
                }

                @Override
                public void onFailure(HttpURLConnection connection) {
                    Logger.warningTagged(TAG, endpoint);
                }
            });
        }
        // This reflects only callbacks that ran before the loop ended; it is null when none of
        // them reported success.
        return accepted.get();
    }
}
