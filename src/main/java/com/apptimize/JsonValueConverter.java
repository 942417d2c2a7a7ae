/*
 * toJson reads the value's drawable and writes either a color or, when a context is present, the
 * URI that the context's image lookup gives for it. fromJson tries the color key first, then the
 * URI key, and otherwise returns a value holding a null drawable. A URI string that won't parse is
 * rethrown as a JSONException.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

// JSON <-> drawable value: {"uri": image URI} for a loaded image, {"color": ARGB} for a color; without a context only colors resolve.
public class JsonValueConverter implements Converter<JSONObject, DrawableValue> {
    /**
     * The shared instance has no context: colors round-trip, but any other drawable is written as
     * {} and read back as a null drawable.
     */
    static final JsonValueConverter DEFAULT = new JsonValueConverter(null);
    private static final String URI_KEY = "uri";
    private static final String COLOR_KEY = "color";
    private final ConversionContext context;

    private JsonValueConverter(ConversionContext context) {
        this.context = context;
    }

    static JsonValueConverter create(ConversionContext context) {
        return new JsonValueConverter(context);
    }

    @Override
    public JSONObject toJson(DrawableValue value) throws JSONException {
        JSONObject json = new JSONObject();
        Drawable drawable = value.toDrawable(null);
        if (drawable instanceof ColorDrawable) {
            json.put(COLOR_KEY, ((ColorDrawable) drawable).getColor());
        } else if (drawable != null && context != null) {
            // putOpt skips the key when the lookup returns null, so a drawable the lookup doesn't
            // know yields {}.
            json.putOpt(URI_KEY, context.images.getUri(drawable));
        }
        return json;
    }

    @Override
    public DrawableValue fromJson(JSONObject json) throws JSONException {
        // Color is checked before uri, so an object with both keys reads as the color.
        if (json.has(COLOR_KEY)) {
            return DrawableValue.of(new ColorDrawable(json.getInt(COLOR_KEY)));
        }
        if (json.has(URI_KEY) && context != null) {
            try {
                return DrawableValue.of(context.images.getDrawable(new URI(json.getString(URI_KEY))));
            } catch (URISyntaxException e) {
                // A malformed URI surfaces as a JSONException, the same failure type as a bad JSON
                // field.
                throw new JSONException(e.getMessage());
            }
        }
        // Reached when neither key is present, or when only uri is present without a context.
        return DrawableValue.of(null);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<DrawableValue> getOutputType() {
        return DrawableValue.class;
    }
}
