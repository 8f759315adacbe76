/*
 * Converts between String and CharSequence: toSource turns null into an empty string and other
 * input into its toString form, while toTarget returns the String itself, null included.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Converter<String, CharSequence>{

    @Override
	public String toSource(CharSequence input) {
        return input == null ? "" : input.toString();
    }

    @Override
	public CharSequence toTarget(String input) {
        return input;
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
