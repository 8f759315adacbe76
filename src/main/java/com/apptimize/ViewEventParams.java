/*
 * Event parameter map for a view: construction stores the view class name, normalized by
 * ClassNames, under a fixed key, and adds the extra value under extraKey only when extraValue is
 * non-null.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewEventParams extends HashMap<String, Object> {
	final Class viewClass;
	final Integer extraValue;
	final String extraKey;

	/**
	 * If extraKey equals this key, the extra value replaces the class name, since it is put
	 * second.
	 */
	private static final String classNameKey = decode("");

	ViewEventParams(final Class viewClass, final Integer extraValue, final String extraKey) {
		this.viewClass = viewClass;
		this.extraValue = extraValue;
		this.extraKey = extraKey;

		put(classNameKey, ClassNames.normalize(this.viewClass.getName()));
		if (this.extraValue != null) put(this.extraKey, this.extraValue);
	}

	/**
	 * Reverses the XOR masking applied to the string constant.
	 */
	private static String decode(final String encoded) {
		final int[] mask = { 81, 24, 104, 95, 1 };
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ mask[i % 5]);
		}
		return new String(chars).intern();
	}
}
