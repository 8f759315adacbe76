package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Sends a call of a registered method (see {@link MapRegistrar}) to the app's other processes.
 */
class RemoteBridge {
    private final ApptimizeManager manager;
    private final String name;
    final Map<String, Method> methods;

    RemoteBridge(ApptimizeManager manager, String name, Map<String, Method> methods) {
        this.manager = manager;
        this.name = name;
        this.methods = methods;
    }

    void invoke(String method, Object... args) {
        manager.sendMessage(name, method, args);
    }
}
