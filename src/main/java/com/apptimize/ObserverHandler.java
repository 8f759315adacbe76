/*
 * After an intercepted call returns, stores its result against the integer second argument in the
 * owner's values map and passes the pair to the callbacks.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObserverHandler extends MethodInterceptor {
    final ValueTracker owner;

    ObserverHandler(final ValueTracker owner) {
        this.owner = owner;
    }

    @Override
    public void invokeWithResult(Method method, Object thisObj, Object[] args, Object result) {
        final int mode = ObserverMode.value;

        // Calls with a null result, fewer than two arguments or a non-Integer second argument are
        // ignored.
        if (result == null || args.length < 2
            || args[1] == null || !(args[1] instanceof Integer)) {
            return;
        }

        owner.values.put(result, (Integer)args[1]);
        for (final ValueCallback callback : owner.callbacks) {
            callback.accept(result, (Integer) args[1]);
            if (mode != 0) {
                break;
            }
        }
    }
}
