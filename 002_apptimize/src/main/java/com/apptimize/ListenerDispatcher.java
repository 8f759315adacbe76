package com.apptimize;

import java.util.List;

public class ListenerDispatcher implements LifecycleHost {

    private static final String TAG = ListenerDispatcher.class.getSimpleName();
    private List<LifecycleListener> listeners;
    private ListenerSink delegate;

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void dispatch(ViewListener listener) {
        if (delegate != null) {
            delegate.dispatch(listener);
        }
    }
}
