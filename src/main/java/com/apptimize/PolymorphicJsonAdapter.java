/*
 * Turns a JSON object into a T by choosing one of several Converters according to a type name
 * stored in the object. fromJson reads the type string, fetches the nested object named by that
 * type, and takes the raw value out of it. It then passes the value to decodeWith, which checks it
 * against the chosen converter's input type before delegating. wrapTyped builds a two-level
 * object: the type under keys[5], and a nested object named by the type that holds the value under
 * keys[6]. The adapter map must not be empty.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PolymorphicJsonAdapter<T> implements Converter<JSONObject, T> {
    private static final String[] keys;

    private Map<String, Converter<?, ? extends T>> adapters;

    protected PolymorphicJsonAdapter(Map<String, Converter<?, ? extends T>> adapters) {
        if (adapters.size() == 0) {
            throw new IllegalArgumentException(keys[4]);
        }

        // The copy keeps later changes to the caller's map from reaching this adapter.
        this.adapters = Collections.unmodifiableMap(new HashMap<>(adapters));
    }

    private <S> T decodeWith(Converter<S, ? extends T> adapter, Object input) throws JSONException {
        Class<S> inputClass = adapter.getInputType();

        try {
            // A value of the wrong class becomes a JSONException naming the expected class and the
            // value, instead of a ClassCastException from the cast below.
            if (! inputClass.isInstance(input)) {
                throw new JSONException(keys[1] + inputClass + keys[0] + input);
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        return adapter.fromJson(inputClass.cast(input));
    }

    protected JSONObject wrapTyped(String type, Object value) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(keys[5], type);

        JSONObject content = new JSONObject();
        content.put(keys[6], value);
        result.put(type, content);

        return result;
    }

    @Override
    public T fromJson(JSONObject json) throws JSONException {
        // getString and getJSONObject throw JSONException when the type key or the nested object
        // is missing.
        String type = json.getString(keys[2]);
        JSONObject content = json.getJSONObject(type);
        Object rawValue = content.get(keys[3]);

        Converter<?, ? extends T> adapter = adapters.get(type);
        if (adapter == null) {
            // An unknown type name fails with the type itself as the message.
            throw new JSONException(type);
        }
        return decodeWith(adapter, rawValue);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getOutputType() {
        // HashMap iteration order is unspecified, so when adapters have different output types,
        // which one is returned is not fixed. The constructor guarantees the map is non-empty, so
        // next() does not throw.
        Converter<?, ? extends T> firstAdapter = adapters.entrySet().iterator().next().getValue();
        return (firstAdapter.getOutputType());
    }

    static {
        keys = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
