package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class ResponseCallback implements ApiCallback<JSONObject> {
    final NetworkTask owner;
    final AtomicReference success;
    final String urlsHash;

    ResponseCallback(NetworkTask owner, AtomicReference success, String urlsHash) {
        this.owner = owner;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onSuccess(JSONObject json, HttpURLConnection conn) {
        this.success.set(RequestResult.SUCCESS);

        this.owner.handleResponse(json, conn, urlsHash);
        this.owner.finish();
    }

    @Override
    public void onFailure(HttpURLConnection conn) {
        this.success.set(RequestResult.ERROR);

        this.owner.handleError(conn);
        this.owner.finish();
    }

    @Override
    public void onSkipped() {
        this.success.set(RequestResult.CANCELLED);

        this.owner.handleCancel();
        this.owner.finish();
    }

    @Override
    public void onNotModified() {
        this.success.set(RequestResult.ABORTED);

        this.owner.handleAbort();
        this.owner.finish();
    }
}
