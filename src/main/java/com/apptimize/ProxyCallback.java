/*
 * Forwards each intercepted proxy call to the recorder, passing along only the proxy and dropping
 * the method and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ProxyCallback extends MethodInterceptor {

    final ProxyRecorder recorder;

    ProxyCallback(final ProxyRecorder recorder) {

        this.recorder = recorder;
    }

    @Override
    public void invoke(final Method method, final Object proxy, final Object[] args) {

        recorder.record(proxy);
    }
}
