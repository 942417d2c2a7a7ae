/*
 * Translates each API callback outcome into a RequestResult stored in the shared reference, then
 * calls the matching NetworkTask handler and always ends with finish.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class ResponseCallback implements ApiCallback<JSONObject> {
    final NetworkTask owner;
    final AtomicReference result;
    final String source;

    ResponseCallback(NetworkTask owner, AtomicReference result, String source) {
        this.owner = owner;
        this.result = result;
        this.source = source;
    }

    @Override
    public void onSuccess(JSONObject json, HttpURLConnection conn) {
        // The result is set before the handler and finish run, so code reading the reference after
        // finish sees the outcome.
        this.result.set(RequestResult.SUCCESS);

        this.owner.handleResponse(json, conn, source);
        this.owner.finish();
    }

    @Override
    public void onFailure(HttpURLConnection conn) {
        this.result.set(RequestResult.ERROR);

        this.owner.handleError(conn);
        this.owner.finish();
    }

    @Override
    public void onSkipped() {
        this.result.set(RequestResult.CANCELLED);

        this.owner.handleCancel();
        this.owner.finish();
    }

    @Override
    public void onNotModified() {
        // A not-modified response is recorded as ABORTED.
        this.result.set(RequestResult.ABORTED);

        this.owner.handleAbort();
        this.owner.finish();
    }
}
