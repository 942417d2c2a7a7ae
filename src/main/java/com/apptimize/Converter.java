package com.apptimize;

import org.json.JSONException;

/** A two-way value converter between an outer form A (often JSON) and a value B. */
public interface Converter<A, B> {
    A toJson(B value) throws JSONException;

    B fromJson(A value) throws JSONException;

    Class<A> getInputType();

    Class<? extends B> getOutputType();
}
