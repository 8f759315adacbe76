/*
 * Map describing a view, filled at construction with its normalized class name and optionally one
 * extra entry; the constructor arguments are also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

class ViewInfoMap extends HashMap<String, Object> {

    static final String KEY_VIEW_CLASS;

    // XOR-decodes the map key
    static {
        char[] chars = "".toCharArray();
        int[] key = {65, 36, 3, 92, 14};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        KEY_VIEW_CLASS = new String(chars).intern();
    }

    final Class viewClass;
    final Integer extraValue;
    final String extraKey;

    ViewInfoMap(Class viewClass, Integer extraValue, String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        // viewClass must be non-null, or getName throws NullPointerException.
        put(KEY_VIEW_CLASS, ClassNames.normalize(this.viewClass.getName()));
        // A null extraValue adds no entry, so extraKey is then left out of the map.
        if (this.extraValue != null) {
            put(this.extraKey, this.extraValue);
        }
    }

}
