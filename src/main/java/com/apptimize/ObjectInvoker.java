/*
 * Forwards a hook call on self with eight argument slots to DeviceCompat.invokeHook, first
 * resolving the numeric method id through IdResolver.
 */
package com.apptimize;

public class ObjectInvoker {

    public static Object invoke(Object self, long methodId,
                                Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
                                Object arg5, Object arg6, Object arg7) {
        return DeviceCompat.invokeHook(self, IdResolver.resolve(Long.valueOf(methodId)),
                arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
