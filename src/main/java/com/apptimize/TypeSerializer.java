/*
 * serialize builds {className: {fieldName: fieldTypeName}} from getDeclaredFields, skipping static
 * and synthetic fields, so inherited fields are not included. On a JSONException it reports
 * JSON_ERROR and returns the bare class name instead.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/** Describes a class as JSON: its name and the types of its instance fields. */
final class TypeSerializer {
    private TypeSerializer() {
    }

    /**
     * Class.getName gives binary names, e.g. "[I" for int[] and "java.util.Map$Entry" for a nested
     * class.
     */
    static String typeName(Class<?> type) {
        return type.getName();
    }

    static String serialize(AppContext context, Class<?> type) {
        JSONObject fields = new JSONObject();
        try {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.put(field.getName(), typeName(field.getType()));
                }
            }
            return new JSONObject().put(typeName(type), fields).toString();
        } catch (JSONException e) {
            context.getErrorReporter().recordError(ErrorCode.JSON_ERROR, e);
            return typeName(type);
        }
    }
}
