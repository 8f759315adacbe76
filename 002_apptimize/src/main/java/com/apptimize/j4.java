package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds xz's replicated counter (b3): names the calls of the target that other processes replay, then registers them. */
class j4 {
    private final an target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    j4(an target) {
        this.target = target;
    }

    j4 a(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    b3 a(ApptimizeManager manager) {
        return new b3(target, manager, target.getClass().getName(), methods);
    }
}
