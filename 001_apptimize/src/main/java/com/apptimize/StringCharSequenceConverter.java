package com.apptimize;

public class StringCharSequenceConverter implements Converter<String, CharSequence>{

    @Override
	public String convertToString(CharSequence input) {
        return input == null ? "" : input.toString();
    }

    @Override
	public CharSequence convertToCharSequence(String input) {
        return input;
    }

    @Override
	public Class<String> getFromType() {
        return String.class;
    }

    @Override
	public Class<CharSequence> getToType() {
        return CharSequence.class;
    }
}
