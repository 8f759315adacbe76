/*
 * Wraps one reflective call as a fetcher. fetch logs the method, receiver and arguments through
 * DebugLog.logDetailsWithStack under logTag, then returns whatever DeviceCompat.invokeOriginal
 * yields for them.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Raw type, so fetch returns a plain Object.
 */
class ReflectionCallTask extends BaseValueFetcher {
    final Method method;
    final Object thisObj;
    final Object[] args;
    final Object result;

    private static final String logTag = decode("");

    ReflectionCallTask(Method method, Object thisObj, Object[] args, Object result) {
        this.method = method;
        this.thisObj = thisObj;
        this.args = args;
        this.result = result;
    }

    @Override
    public Object fetch() {
        DebugLog.logDetailsWithStack(logTag, method, thisObj, args);
        // invokeOriginal takes the receiver before the method and result before args, which
        // differs from the constructor's order.
        return DeviceCompat.invokeOriginal(thisObj, method, result, args);
    }

    // Strings are stored XOR-obfuscated and decoded when the class loads.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key cycles through five values by index modulo 5, and the decoded text is
            // interned.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
