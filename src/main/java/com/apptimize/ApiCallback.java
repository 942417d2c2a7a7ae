package com.apptimize;

import java.net.HttpURLConnection;

/** The outcome of one ApiClient request. */
interface ApiCallback<T> {
    /** The device is offline; nothing was sent. */
    void onSkipped();

    /** The server answered 304: what the caller has (its ETag) is current. */
    void onNotModified();

    void onSuccess(T result, HttpURLConnection connection);

    /** Any other answer or an I/O error; the connection is null when none could be opened. */
    void onFailure(HttpURLConnection connection);
}
