/*
 * Base for method hooks: invoke throws UnsupportedOperationException unless a subclass overrides
 * it, and invokeWithResult forwards to invoke, dropping the value.
 */
package com.apptimize;

import java.lang.reflect.Method;

public abstract class MethodInterceptor {
    public static boolean debug;

    public static boolean enabled;

    public void invoke(Method method, Object object, Object[] args) {
        throw new UnsupportedOperationException();
    }

    public void invokeWithResult(Method method, Object object, Object[] args, Object value) {
        invoke(method, object, args);
    }
}
