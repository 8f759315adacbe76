/*
 * Converts between String and CharSequence. toSource turns null into an empty string and anything
 * else into its toString, and toTarget returns the String unchanged, null included.
 */
package com.apptimize;

public class StringCharSequenceAdapter implements Converter<String, CharSequence> {
    @Override
    public String toSource(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence.toString();
    }

    @Override
    public CharSequence toTarget(String s) {
        return s;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
