/*
 * Builds a converter whose fromJson walks a value recursively through JSONObject values and
 * JSONArray elements. It parses each string as a URI, keeps those that have a scheme, passes each
 * one to the UriCollector and then returns them. toJson turns a URI list back into a JSONArray of
 * their strings.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Converters over change values: forCollector's one finds every absolute URI in a value (text, or inside JSON) and records it.
final class ConverterFactory {
    private ConverterFactory() {
    }

    static Converter<Object, List<URI>> forCollector(final UriCollector collector) {
        return new Converter<Object, List<URI>>() {
            @Override
            public Object toJson(List<URI> uris) {
                JSONArray array = new JSONArray();
                for (URI uri : uris) {
                    array.put(uri.toString());
                }
                return array;
            }

            @Override
            public List<URI> fromJson(Object value) {
                // Duplicates are kept, so a URI that appears twice is added to the collector
                // twice.
                List<URI> found = new ArrayList<URI>();
                collect(value, found);
                for (URI uri : found) {
                    collector.add(uri);
                }
                return found;
            }

            @Override
            public Class<Object> getInputType() {
                return Object.class;
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public Class<? extends List<URI>> getOutputType() {
                // A class literal can't carry List<URI>, so the raw List class is cast to the
                // declared type.
                return (Class) List.class;
            }
        };
    }

    private static void collect(Object value, List<URI> found) {
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                collect(((JSONObject) value).opt(keys.next()), found);
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                collect(((JSONArray) value).opt(i), found);
            }
        } else if (value instanceof String) {
            try {
                URI uri = new URI((String) value);
                // Only URIs with a scheme count: "img/a.png" parses but has no scheme and is
                // dropped, while "file:/a.png" is kept. Numbers, booleans and nulls match no
                // branch and are ignored.
                if (uri.getScheme() != null) {
                    found.add(uri);
                }
            } catch (URISyntaxException e) {
                // not a URI: no image
            }
        }
    }
}
