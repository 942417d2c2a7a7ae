package com.apptimize;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

// One variant of a pushed config as the dashboard sees it: test id, variant id, name, and whether its targeting holds now (absent: unknown).
class VariantJson extends JSONObject {
    VariantJson(Long testId, Variant variant, ConfigSnapshot snapshot) throws JSONException {
        put("testId", testId);
        put("variantId", variant.getVariantId());
        putOpt("name", variant.getName());
        putOpt("matches", variant.validate(snapshot, Collections.<String, Boolean>emptyMap()));
    }
}
