/*
 * Lifecycle host that stores lifecycle listeners and forwards view callbacks to a sink.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerDispatcher implements LifecycleHost {

    private static final String TAG = ListenerDispatcher.class.getSimpleName();
    /**
     * CopyOnWriteArrayList lets listeners be added while another thread iterates, without
     * ConcurrentModificationException.
     */
    private List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();
    private ListenerSink delegate;

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setCallback(ViewListener listener) {
        // With no delegate, the callback is dropped silently.
        if (delegate != null) {
            delegate.dispatch(listener);
        }
    }
}
