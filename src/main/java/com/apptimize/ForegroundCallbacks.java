package com.apptimize;

/**
 * Marks a tracker of the app's foreground state.
 */
public interface ForegroundCallbacks {
}
