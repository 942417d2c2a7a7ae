/*
 * Collects the outcome of a sync request. Only onSuccess writes the connection into the shared
 * reference, and the other three outcomes only log, so the caller can tell success by a non-null
 * reference when it started empty.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/** Callback of ApiClient.requestSync: keeps the connection of a successful answer; other outcomes leave the reference empty. */
class SyncCallback implements ApiCallback<JSONObject> {
    private final ApiClient client;
    private final AtomicReference<HttpURLConnection> result;

    SyncCallback(ApiClient client, AtomicReference<HttpURLConnection> result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onSkipped() {
        Logger.debugTagged(ApiClient.tag, "sync skipped: offline");
    }

    @Override
    public void onNotModified() {
        Logger.debugTagged(ApiClient.tag, "sync: not modified");
    }

    @Override
    public void onSuccess(JSONObject json, HttpURLConnection connection) {
        // The parsed JSON is not kept; the caller works from the connection itself.
        result.set(connection);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        // The URL in the message is the sync URL built with an empty key, not with the key of the
        // failed request.
        Logger.warningTagged(ApiClient.tag, "sync failed against " + client.baseUrls.getSyncUrl(""));
    }
}
