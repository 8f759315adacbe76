package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds xz's replicated timer (kg): names the calls of the target that other processes replay, then registers them. */
class cn {
    private final an target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    cn(an target) {
        this.target = target;
    }

    cn a(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    kg a(ApptimizeManager manager) {
        return new kg(target, manager, target.getClass().getName(), methods);
    }
}
