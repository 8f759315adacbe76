package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hook run after a hooked method: it gets the method, the object it ran on and its result, and returns
 * the result the caller gets.
 */
interface HookHandler {
    Object filterStackTrace(Method method, Object thisObj, Object result);
}
