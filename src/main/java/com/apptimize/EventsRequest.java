package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** Gzip POST of a results payload to an upload endpoint (a URL from the config, or a key under the base URL). */
class EventsRequest extends ApiRequest<JSONObject> {
    EventsRequest(ApiClient client, String endpoint, String payload) {
        super(client, client.baseUrls.getEventsUrl(endpoint));
        this.label = "events";
        this.body = payload;
    }

    @Override
    JSONObject parse(InputStream stream) throws IOException {
        return client.parseJson(stream);
    }
}
