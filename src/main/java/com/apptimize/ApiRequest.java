package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/** One request that ApiClient runs: a label for the logs, the URL, the ETag to send, a body (which makes it a gzip POST), and how to read the response. */
abstract class ApiRequest<T> {
    final ApiClient client;
    String label;
    String url;
    String etag;
    String body;
    String tag;

    ApiRequest(ApiClient client, String url) {
        this.client = client;
        this.url = url;
    }

    abstract T parse(InputStream stream) throws IOException;
}
