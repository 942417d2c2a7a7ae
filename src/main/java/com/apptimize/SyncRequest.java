package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** POST of a list of ids (e.g. test ids, or a GUID) to the sync endpoint of a key. */
class SyncRequest extends ApiRequest<JSONObject> {
    SyncRequest(ApiClient client, String ids, String key) {
        super(client, client.baseUrls.getSyncUrl(key));
        this.label = "sync";
        this.body = ids;
    }

    @Override
    JSONObject parse(InputStream stream) throws IOException {
        return client.parseJson(stream);
    }
}
