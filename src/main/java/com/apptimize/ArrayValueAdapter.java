/*
 * Converts between a JSON array and a list of drawable values by applying one element converter to
 * each item in turn, keeping the order both ways.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// A JSON array of drawable values, each converted by the element converter.
public class ArrayValueAdapter implements ValueAdapter<JSONArray> {
    private final JsonValueConverter element;

    public ArrayValueAdapter(JsonValueConverter element) {
        this.element = element;
    }

    @Override
    public JSONArray toJson(List<DrawableValue> values) throws JSONException {
        JSONArray array = new JSONArray();
        for (DrawableValue value : values) {
            array.put(element.toJson(value));
        }
        return array;
    }

    @Override
    public List<DrawableValue> fromJson(JSONArray array) throws JSONException {
        List<DrawableValue> values = new ArrayList<DrawableValue>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an item is not a JSON object, so one bad
            // item fails the whole array. An empty array gives an empty list.
            values.add(element.fromJson(array.getJSONObject(i)));
        }
        return values;
    }

    @Override
    public Class<JSONArray> getInputType() {
        return JSONArray.class;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Class<? extends List<DrawableValue>> getOutputType() {
        // Java has no class literal for List<DrawableValue>, so the raw List class is cast
        // instead.
        return (Class) List.class;
    }
}
