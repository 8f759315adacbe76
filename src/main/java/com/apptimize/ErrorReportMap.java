/*
 * Holds an error report as a string-keyed map that also keeps the originating exception and the
 * ContextState that reported it. On construction it puts one entry into the map: a checksum
 * computed by DataCodec over the exception's stack trace rendered as text.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorReportMap extends HashMap<String, Object> {
    final Exception exception;
    final ContextState reporter;

    ErrorReportMap(ContextState reporter, Exception exception) {
        this.reporter = reporter;
        this.exception = exception;
        this.put(errorKey, DataCodec.checksum(GeneralUtils.stackTraceToString(exception)));
    }

    /**
     * Declared after the constructor but, being static, it is set during class initialization,
     * before any constructor reads it.
     */
    private static final String errorKey = decode("");

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
