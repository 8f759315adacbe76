package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the methods of an object that other processes of the app may call, each under a key,
 * and binds them to the {@link ApptimizeManager} that carries such calls between processes.
 */
class MapRegistrar {
    private final String name;
    private final Map<String, Method> methods = new HashMap<>();

    MapRegistrar(Object target) {
        this.name = target.getClass().getName();
    }

    MapRegistrar register(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    RemoteBridge bind(ApptimizeManager manager) {
        return new RemoteBridge(manager, name, methods);
    }

    RequestSender build(ApptimizeManager manager) {
        return new RequestSender(manager, name, methods);
    }
}
