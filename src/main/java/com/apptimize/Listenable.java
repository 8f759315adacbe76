package com.apptimize;

public interface Listenable {
    /**
     * @return a task that removes the listener again when run.
     */
    Task addListener(AppVisibilityListener listener);
}
