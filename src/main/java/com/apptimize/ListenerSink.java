package com.apptimize;

/**
 * Receives the view listener that a lifecycle host hands on.
 */
public interface ListenerSink {
    void dispatch(ViewListener listener);
}
