/*
 * Turns an intercepted call into a MAP_EVENT dispatched through the host's dispatcher, carrying
 * the call's second argument as the single entry of a fresh map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapEventHandler extends MethodInterceptor {
    final PropertyHost host;
    private static final String[] NAMES = new String[]{decode(""), decode("")};

    /**
     * Private, so instances are made only from within this class.
     */
    private MapEventHandler(final PropertyHost host) {
        this.host = host;
    }

    // Decodes the obfuscated string constants.
    private static String decode(String value) {
        // XORs each character with one of five fixed keys chosen by index modulo 5, then interns
        // the result.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        // The second argument is cast to String, so a non-String value there throws
        // ClassCastException.
        final String item = (String) args[1];

        final Map<String, Object> values = new HashMap<String, Object>();
        values.put(NAMES[0], item);
        host.dispatcher.dispatch(NAMES[1], EventCategory.MAP_EVENT, values);
    }
}
