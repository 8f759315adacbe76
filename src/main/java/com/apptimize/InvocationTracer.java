package com.apptimize;

import java.lang.reflect.Method;

/**
 * Logs app calls of the setters of tracked properties, when the build traces them.
 */
final class InvocationTracer {
    private static final String TAG = InvocationTracer.class.getSimpleName();

    private InvocationTracer() {
    }

    static void trace(ViewProperty property, Method method) {
        ApptimizeLog.logDebug(TAG, property + " " + method, new Exception());
    }
}
