/*
 * Lets callers register for app start and stop events and query whether the app is active.
 */
package com.apptimize;

public interface AppStateTracker {
    void addListener(AppStateListener listener);

    boolean isActive();
}
