package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** xz's replicated timer: its adjustTime(Date) call under a name, for the app's other processes. */
class kg {
    final an target;
    final ApptimizeManager manager;
    final String name;
    final Map<String, Method> methods;

    kg(an target, ApptimizeManager manager, String name, Map<String, Method> methods) {
        this.target = target;
        this.manager = manager;
        this.name = name;
        this.methods = methods;
    }
}
