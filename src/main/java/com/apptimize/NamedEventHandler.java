/*
 * Records an intercepted event call as the NAMED_EVENT attribute in the host's attribute store,
 * keeping its description alongside. Null, empty and one excluded event name are ignored.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

class NamedEventHandler extends MethodInterceptor {
    final PropertyHost host;
    private static final String EXCLUDED_EVENT = decode("");

    NamedEventHandler(final PropertyHost host) {
        this.host = host;
    }

    // Decodes the obfuscated string constants.
    private static String decode(String value) {
        // XORs each character with one of five fixed keys chosen by its index modulo 5, so indexes
        // 0 and 5 share a key, then interns the result.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        final String event = (String)args[0];
        final String description = (String)args[1];

        // TextUtils.isEmpty is true for null and for zero length, so it also guards the equals
        // call against a null event.
        if (!TextUtils.isEmpty(event) && !event.equals(EXCLUDED_EVENT)) {
            host.attributeStore.setValue(AttributeKey.NAMED_EVENT, event, description);
        }
    }
}
