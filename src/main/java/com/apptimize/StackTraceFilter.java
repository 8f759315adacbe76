/*
 * Hook handler that returns a copy of a stack trace with some native frames removed, and passes
 * null and non-array values through unchanged. It walks the frames in order and compares each one
 * with the last frame it kept. A native frame is dropped when it repeats the kept non-native
 * frame's class and method, or when the kept frame's class starts with one prefix and the native
 * frame's class does not start with a second one.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class StackTraceFilter implements HookHandler {
    // Strings are stored XOR-encoded and decoded at class load.
    private static final String[] strings;
    static {
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    @Override
    public Object filterStackTrace(Method method, Object thread, Object stackTrace) {
        if (stackTrace == null) return stackTrace;
        if (!(stackTrace instanceof StackTraceElement[])) {
            // A value of any other type is logged with its class name and returned untouched.
            ApptimizeLog.logWarning(ApptimizeLog.TAG, strings[2] + stackTrace.getClass().getName());
            return stackTrace;
        }

        StackTraceElement[] array = (StackTraceElement[]) stackTrace;
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and its
        // iterator cannot remove elements.
        List<StackTraceElement> trace = new ArrayList<StackTraceElement>(Arrays.asList(array));
        StackTraceElement last = null;

        for (Iterator<StackTraceElement> iterator = trace.iterator(); iterator.hasNext(); ) {
            StackTraceElement node = iterator.next();
            // The first frame is always kept, since there is no earlier frame to compare it with.
            if (last != null) {
                // Example: a non-native Foo.bar followed by a native Foo.bar drops the native
                // frame.
                boolean reflectedFrame = !last.isNativeMethod() && node.isNativeMethod() &&
                                         last.getClassName().equals(node.getClassName()) &&
                                         last.getMethodName().equals(node.getMethodName());
                boolean triangularReflection = last.getClassName().startsWith(strings[0]) &&
                                               node.isNativeMethod() &&
                                               !node.getClassName().startsWith(strings[1]);
                if (reflectedFrame || triangularReflection) {
                    iterator.remove();
                    // last is not updated for a removed frame, so the next frame is still compared
                    // with the last kept one.
                    continue;
                }

            }
            last = node;
        }

        // Builds a new array sized to the filtered list, even when no frame was removed.
        return trace.toArray(new StackTraceElement[trace.size()]);
    }
}
