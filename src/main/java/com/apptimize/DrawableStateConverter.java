/*
 * Converts state-list drawable data to JSON and back. toJson walks each state index, writes its
 * state-set integers as an array and its drawable through the shared JsonValueConverter, and wraps
 * all entries in one array under a single key. fromJson reads such an array back. Entries that
 * pass a presence-and-boolean check only add their state set to an override list, and every other
 * entry adds a decoded drawable to a new StateListDrawable.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawableStateConverter implements Converter<JSONObject, StateListData> {

    /**
     * Delegate that turns each drawable value into JSON and back; it is built from the conversion
     * context.
     */
    private final JsonValueConverter converter;
    private static final String TAG = DrawableStateConverter.class.getSimpleName();

    // Strings are stored XOR-encoded and decoded once when the class loads
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    public DrawableStateConverter(ConversionContext conversionContext) {

        converter = JsonValueConverter.create(conversionContext);
    }

    @Override
    public JSONObject toJson(StateListData dsd) {
        try {
            JSONArray stateList = new JSONArray();
            try {
                // A StateIndexException from the count, state-set or drawable lookups becomes a
                // ConversionException, and the outer catch rethrows that unchanged, so no partial
                // list is returned.
                int count = dsd.getStateCount();
                for (int i = 0; i < count; i++) {
                    int[] states = dsd.getStateSet(i);
                    Drawable val = dsd.getStateDrawable(i);

                    JSONArray stateArray = new JSONArray();
                    // Values are copied in order, so a state set {1, -2} becomes the JSON array
                    // [1,-2].
                    for (int state : states) {
                        stateArray.put(state);
                    }

                    JSONObject state = new JSONObject();
                    state.put(STRINGS[2], stateArray);
                    JSONObject value = converter.toJson(DrawableValue.of(val));
                    state.put(STRINGS[1], value);
                    stateList.put(state);
                }
            } catch (StateIndexException e) {
                throw new ConversionException(STRINGS[3]);
            }

            JSONObject returnValue = new JSONObject();
            returnValue.put(STRINGS[0], stateList);
            return returnValue;
        } catch (Exception e) {
            // This also catches the checked JSONException from put and rethrows every caught
            // exception as it is, without wrapping, although toJson declares none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public StateListData fromJson(JSONObject rawJson) throws JSONException {

        // If the key is missing or its value is not an array, getJSONArray throws JSONException to
        // the caller.
        JSONArray valueList = rawJson.getJSONArray(STRINGS[7]);
        StateListDrawable list = new StateListDrawable();
        List<int[]> stateOverrideList = new ArrayList<>();
        for (int i = 0; i < valueList.length(); i++) {
            JSONObject jsonEntry = valueList.getJSONObject(i);
            List<Number> states = (List<Number>) JsonUtil.toList(jsonEntry.getJSONArray(STRINGS[4]));
            int[] stateArray = new int[states.size()];
            for (int j = 0; j < states.size(); j++) {
                // Each element is treated as a Number. intValue truncates a Double, so 3.7 becomes
                // 3.
                stateArray[j] = states.get(j).intValue();
            }

            // A flagged entry contributes only its state set. Any other entry must carry a
            // drawable object, which the delegate decodes and which is realised with a null
            // argument.
            if (jsonEntry.has(STRINGS[6]) && jsonEntry.getBoolean(STRINGS[8])) {
                stateOverrideList.add(stateArray);
            } else {
                list.addState(stateArray, converter.fromJson(jsonEntry.getJSONObject(STRINGS[5])).toDrawable(null));
            }
        }

        // The first StateListData argument is null; the built drawable and the override list fill
        // the other two.
        return new StateListData(null, list, stateOverrideList);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<StateListData> getOutputType() {
        return StateListData.class;
    }

    /**
     * Public, reassignable adapter for JSON arrays, built on JsonValueConverter.DEFAULT when the
     * class loads.
     */
    public static ValueAdapter<JSONArray> arrayCache = new ArrayValueAdapter(JsonValueConverter.DEFAULT);

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * XORs each char with a key chosen by position modulo 5. The same call therefore reverses
     * itself, and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
