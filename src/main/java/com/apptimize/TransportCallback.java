package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Hands the dashboard's messages to CommandChannel and tells it when the connection drops.
class TransportCallback {
    private static final String TAG = TransportCallback.class.getSimpleName();
    private final CommandChannel channel;

    TransportCallback(CommandChannel channel) {
        this.channel = channel;
    }

    // The connection opened: tells the dashboard whose channel it is.
    void onConnected() {
        Diagnostics.record(TAG);
        try {
            channel.transport.send(new JSONObject().put("appKey", channel.appKey).put("deviceId", channel.deviceId)
                    .put("region", channel.environment == null ? JSONObject.NULL : channel.environment));
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, channel.appKey, e);
        }
    }

    // Not ready again until the dashboard says so on the new connection.
    void onDisconnected() {
        channel.setReady(false);
    }

    void onMessage(String text) {
        try {
            channel.handleCommand(new JSONObject(text), channel.context);
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, text, e);
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, text, e);
        }
    }
}
