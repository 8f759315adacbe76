package com.apptimize;

import android.app.Activity;

/**
 * A source of activity lifecycle events.
 */
public interface LifecycleHost {
    void addListener(LifecycleListener listener);

    void setCallback(ViewListener callback);

    /**
     * Hands the host an activity that is already running (InitTask, before API 14). A host fed by the
     * framework's lifecycle callbacks finds running activities itself and needs nothing here.
     */
    default void attach(Activity activity) {
    }
}
