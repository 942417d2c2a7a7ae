package com.apptimize;

import org.json.JSONObject;

/** A model that JsonModelAdapter lets add its own data to its JSON and read back the metadata of the JSON it came from. */
public interface JsonModel {
    void storeJson(JSONObject json);

    void loadMetadata(ModelMetadata metadata);
}
