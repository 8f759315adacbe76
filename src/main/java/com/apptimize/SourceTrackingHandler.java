/*
 * Forwards an intercepted call to the host's dispatcher as an event of the source category fixed
 * at construction, named by the first argument.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class SourceTrackingHandler extends MethodInterceptor {
    final EventCategory source;
    final PropertyHost host;

    SourceTrackingHandler(final PropertyHost host, final EventCategory source) {
        this.host = host;
        this.source = source;
    }
    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        final String name = (String) args[0];
        final Map<String, Object> parameters = (Map<String, Object>) args[1];
        // A null parameter map becomes an empty HashMap, so dispatch always receives a map.
        final Map<String, Object> mutableParams = parameters == null ?
            new HashMap<String, Object>() : parameters;
        host.dispatcher.dispatch(name, source, mutableParams);
    }
}
