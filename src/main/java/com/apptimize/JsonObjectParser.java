package com.apptimize;

import org.json.JSONObject;

final class JsonObjectParser implements StringParser<JSONObject> {

    @Override
    public JSONObject parse(String jsonString) {
        return new JSONObject(jsonString);
    }

}
