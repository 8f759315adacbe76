package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HandlerBuilder {

    private SessionTimer target;
    private String name;
    private Map<String,Method> methods;

    public HandlerBuilder(SessionTimer t) {
        this.target = t;
        this.name = target.getClass().getName();
        this.methods = new HashMap<String, Method>();
    }

    public HandlerBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param key key under which the method is stored.
     * @param m method to store; it is made accessible.
     * @return this for chaining
     */
    public HandlerBuilder putMethod(String key, Method m) {
        m.setAccessible(true);
        this.methods.put(key, m);
        return this;
    }

    public Action build(ApptimizeManager manager) {
        Action action = new Action(target, manager, name, methods);
        manager.addAction(name, action);
        return action;
    }
}
