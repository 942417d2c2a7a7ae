/*
 * Converts between a CharSequence value and its String JSON form.
 */
package com.apptimize;

public class StringCharSequenceAdapter implements Converter<String, CharSequence> {
    @Override
    public String toJson(CharSequence charSequence) {
        // Null becomes the empty string.
        return charSequence == null ? "" : charSequence.toString();
    }

    @Override
    public CharSequence fromJson(String string) {
        // Returned unchanged, so null stays null.
        return string;
    }

    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getOutputType() {
        return CharSequence.class;
    }
}
