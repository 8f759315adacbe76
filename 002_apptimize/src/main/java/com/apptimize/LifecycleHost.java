package com.apptimize;

/**
 * A source of activity lifecycle events.
 */
public interface LifecycleHost {
    void addListener(LifecycleListener listener);

    void setCallback(ViewListener callback);
}
