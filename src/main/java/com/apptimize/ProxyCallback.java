package com.apptimize;

import java.lang.reflect.Method;

class ProxyCallback extends MethodInterceptor {

    final ProxyRecorder realTracker;

    ProxyCallback(final ProxyRecorder tracker) {

        realTracker = tracker;
    }

    @Override
    public void invoke(final Method method, final Object proxy, final Object[] args) {

        realTracker.record(proxy);
    }
}
