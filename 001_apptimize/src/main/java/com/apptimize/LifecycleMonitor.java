package com.apptimize;

/**
 * The source of activity lifecycle events under the name {@link ActivityTracker} uses.
 */
public interface LifecycleMonitor extends LifecycleHost {
}
