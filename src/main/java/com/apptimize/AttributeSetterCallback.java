/*
 * Intercepts a method call and stores its first argument in the host's attribute store, under the
 * namespace and attribute fixed when the interceptor was built.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AttributeSetterCallback extends MethodInterceptor {
    AttributeSetterCallback(PropertyHost host, AttributeKey namespace, String attribute) {
        this.host = host;
        this.namespace = namespace;
        this.attribute = attribute;
    }
    @Override public void invoke(Method method, Object view, Object[] args) {
        host.attributeStore.setValue(namespace, attribute, args[0]);
    }

    final PropertyHost host;
    final AttributeKey namespace;
    final String attribute;
}
