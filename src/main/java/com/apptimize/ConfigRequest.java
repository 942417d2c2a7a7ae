package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** GET of the app's config, sending the ETag of the copy the caller has (null for none) so that the server can answer 304. */
class ConfigRequest extends ApiRequest<JSONObject> {
    ConfigRequest(ApiClient client, String etag, String appKey) {
        super(client, client.baseUrls.getConfigUrl(appKey));
        this.label = "config";
        this.etag = etag;
    }

    @Override
    JSONObject parse(InputStream stream) throws IOException {
        return client.parseJson(stream);
    }
}
