/*
 * Wraps another JSON converter and adds the model's own steps to each direction. Serializing lets
 * the delegate build the JSONObject, then has the model store its extra data into that same
 * object. Deserializing lets the delegate build the model, then loads metadata parsed from the
 * same JSON into it. The input type is fixed to JSONObject, and the output type comes from the
 * delegate.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper around a model adapter that loads and stores JSON and also
 * instructs the model to do the same.
 */
public class JsonModelAdapter<E extends JsonModel> implements Converter<JSONObject, E> {

    /**
     * Returns the raw JsonModelAdapter type, so callers lose the element type parameter.
     */
    public static <E extends JsonModel> JsonModelAdapter wrap(Converter<JSONObject, E> adapter) {
        return new JsonModelAdapter<E>(adapter);
    }

    private Converter<JSONObject, E> delegate;

    private JsonModelAdapter(Converter<JSONObject, E> adapter) {
        delegate = adapter;
    }

    @Override
    public JSONObject toJson(E value) throws JSONException {
        JSONObject json = delegate.toJson(value);
        // Runs after the delegate, so the model writes into the delegate's object and may
        // overwrite keys it set.
        value.storeJson(json);
        return json;
    }

    @Override
    public E fromJson(JSONObject json) throws JSONException {
        E result = delegate.fromJson(json);
        result.loadMetadata(ModelMetadata.from(json));
        return result;
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getOutputType() {
        return delegate.getOutputType();
    }

}
