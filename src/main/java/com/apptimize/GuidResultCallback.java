/*
 * Handles the four outcomes of a GUID request: skip, not-modified and failure are only logged, and
 * only success changes state. On success, the owner's guid is replaced only when the response has
 * a non-empty "guid". A missing or empty field therefore keeps the current value.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/** Callback of a GUID request: takes the GUID that the server confirms (or assigns) into the holder. */
class GuidResultCallback implements ApiCallback<JSONObject> {
    private final GuidRequestTask task;

    GuidResultCallback(GuidRequestTask task) {
        this.task = task;
    }

    @Override
    public void onSkipped() {
        Logger.debug(LogCategory.TAG, "guid request skipped: offline");
    }

    @Override
    public void onNotModified() {
        Logger.debug(LogCategory.TAG, "guid unchanged: " + task.owner.guid);
    }

    @Override
    public void onSuccess(JSONObject json, HttpURLConnection connection) {
        // optString returns the given "" when the key is absent, so the length test rejects both a
        // missing and an empty guid.
        if (json != null && json.optString("guid", "").length() > 0) {
            task.owner.guid = json.optString("guid");
        }
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        Logger.warningTagged(LogCategory.TAG, "guid request failed for " + task.owner.parent.name);
    }
}
