package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ActionBuilder {

    private ReplicatedObject target;
    private String name;
    private Map<String,Method> methods;

    public ActionBuilder(ReplicatedObject target) {
        this.target = target;
        this.name = target.getClass().getName();
        this.methods = new HashMap<String, Method>();
    }

    public ActionBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param key key under which the method is stored.
     * @param method method to store; it is made accessible.
     * @return this for chaining
     */
    public ActionBuilder putMethod(String key, Method method) {
        method.setAccessible(true);
        this.methods.put(key, method);
        return this;
    }

    public Action build(ApptimizeManager manager) {
        Action action = new Action(target, manager, name, methods);
        manager.addAction(name, action);
        return action;
    }
}
