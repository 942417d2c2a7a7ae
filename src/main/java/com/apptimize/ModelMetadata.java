package com.apptimize;

import org.json.JSONObject;

/** The JSON a model was read from, kept for the model (JsonModel.loadMetadata). */
public class ModelMetadata {
    private final String source;

    private ModelMetadata(String source) {
        this.source = source;
    }

    public static ModelMetadata from(JSONObject json) {
        return new ModelMetadata(json.toString());
    }

    public String getSource() {
        return source;
    }
}
