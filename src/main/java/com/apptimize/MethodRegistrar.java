package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of a {@link PersistedState} object that other processes may replay, each under a key, and builds
 * the {@link EventSender} that carries its calls.
 */
class MethodRegistrar {
    private final PersistedState target;
    private final Map<String, Method> methods = new HashMap<>();

    MethodRegistrar(PersistedState target) {
        this.target = target;
    }

    MethodRegistrar register(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    EventSender build(ApptimizeManager manager) {
        return new EventSender(target, manager, target.getClass().getName(), methods);
    }
}
