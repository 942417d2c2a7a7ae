package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The config fetch: a GET of the app's config that sends the ETag of the config it has (so that the server can answer
 * 304); a new config goes to ExperimentManager (and on to DataSyncManager) with its URL and ETag as its source.
 * One fetch runs at a time; ResponseCallback reports the outcome through the handle* calls, then finish().
 */
class NetworkTask extends ApptimizeTask {
    private static final String TAG = NetworkTask.class.getSimpleName();
    private final ApiClient client;
    private final String appKey;
    private final ExperimentManager manager;
    private final AppContext context;
    private final AtomicReference<RequestResult> result = new AtomicReference<RequestResult>();
    private String etag;
    private boolean running;

    NetworkTask(ApiClient client, String appKey, ExperimentManager manager, AppContext context) {
        this.client = client;
        this.appKey = appKey;
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
            if (etag == null && manager.getCurrentState() != null) {
                etag = manager.getCurrentState().getSourceLabel();
            }
        }
        client.requestConfig(etag, appKey, new ResponseCallback(this, result, client.baseUrls.getConfigUrl(appKey)));
    }

    /** A new config arrived from {@code source} (its URL). */
    void handleResponse(JSONObject json, HttpURLConnection connection, String source) {
        if (json == null) {
            return;
        }
        String tag = connection.getHeaderField("ETag");
        synchronized (this) {
            etag = tag;
        }
        try {
            ExperimentConfig config = ExperimentConfig.fromJson(json, context);
            manager.queueEvent(config, source, tag, false);
        } catch (Exception e) {
            Logger.warningTaggedWithThrowable(TAG, source, e);
            context.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
        }
    }

    void handleError(HttpURLConnection connection) {
        Logger.warningTagged(TAG, "config fetch failed: " + appKey);
    }

    /** Nothing was sent (offline). */
    void handleCancel() {
        Logger.debugTagged(TAG, "config fetch skipped: offline");
    }

    /** The server's config is the one we have (304). */
    void handleAbort() {
        Logger.debugTagged(TAG, "config not modified: " + etag);
    }

    synchronized void finish() {
        running = false;
    }
}
