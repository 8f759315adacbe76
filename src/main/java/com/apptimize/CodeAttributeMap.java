/*
 * Holds a code and an attribute both as fields and as the two entries of a map under fixed keys,
 * so the object can be passed wherever a plain string-keyed map is read. The holder is kept beside
 * them. The two keys are decoded once, when the class loads.
 */
package com.apptimize;

import java.util.HashMap;

class CodeAttributeMap extends HashMap<String, Object> {

    private static final String[] KEYS;

    static {
        KEYS = new String[] {
            decode(""), decode("")
        };
    }

    final String code;
    final String attr;
    final AttributeHolder holder;

    CodeAttributeMap(AttributeHolder holder, String code, String attr) {
        int flag = ApptimizeLog.flag;
        this.holder = holder;
        this.code = code;
        this.attr = attr;
        put(KEYS[0], code);
        put(KEYS[1], attr);
        if (flag != 0) {
            RuntimeFlags.toggled = !RuntimeFlags.toggled;
        }
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded keys share one String instance.
        return new String(chars).intern();
    }
}
