package com.apptimize;

public class StringCharSequenceAdapter implements Converter<String, CharSequence> {
    @Override
    public String toStringValue(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence.toString();
    }

    @Override
    public CharSequence toCharSequence(String string) {
        return string;
    }

    @Override
    public Class<String> getStringType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getCharSequenceType() {
        return CharSequence.class;
    }
}
