package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hook on a property's setter: when app code sets the property of a tracked view,
 * the view's node drops its saved original and applies its changes again.
 */
class MethodProxyHandler extends MethodInterceptor {
    final ViewTrackerRegistry registry;
    final ViewProperty property;
    final Method method;

    MethodProxyHandler(ViewTrackerRegistry registry, ViewProperty property, Method method) {
        this.registry = registry;
        this.property = property;
        this.method = method;
    }

    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        if (!(thisObj instanceof View)) {
            return;
        }
        TrackedViewNode node = registry.getTracker((View) thisObj);
        if (node != null) {
            node.onPropertySet(property, this.method);
        }
    }
}
