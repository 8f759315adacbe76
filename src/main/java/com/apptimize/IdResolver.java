package com.apptimize;

import java.lang.reflect.Method;

/**
 * Stand-in part of the native method-hook engine (see DeviceCompat): maps the id that hooked code passes to
 * ObjectInvoker back to the hooked method. The stand-in engine hooks nothing, so no id is known.
 */
class IdResolver {
    static Method resolve(Long id) {
        return null;
    }
}
