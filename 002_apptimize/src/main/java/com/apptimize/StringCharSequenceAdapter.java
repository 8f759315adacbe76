package com.apptimize;

public class StringCharSequenceAdapter implements Converter<String, CharSequence> {
    @Override
    public String toStringValue(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence.toString();
    }

    @Override
    public CharSequence toCharSequence(String s) {
        return s;
    }

    @Override
    public Class<String> getValueType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getCharSequenceType() {
        return CharSequence.class;
    }
}
