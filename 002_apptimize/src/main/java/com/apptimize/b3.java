package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** xz's replicated counter: a(method) sends that call, with xz's state checksum, to the app's other processes. */
class b3 {
    final an target;
    final ApptimizeManager manager;
    final String name;
    final Map<String, Method> methods;

    b3(an target, ApptimizeManager manager, String name, Map<String, Method> methods) {
        this.target = target;
        this.manager = manager;
        this.name = name;
        this.methods = methods;
    }

    void a(String method) {
        manager.recordEvent(name, method, target.e(), new Object[0]);
    }
}
