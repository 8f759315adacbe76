package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Hands a request (a registered method and its value) to the process that applies it (see {@link MapRegistrar}).
 */
class RequestSender extends RemoteBridge {
    RequestSender(ApptimizeManager manager, String name, Map<String, Method> methods) {
        super(manager, name, methods);
    }

    void sendRequest(String method, Object value) {
        invoke(method, value);
    }
}
