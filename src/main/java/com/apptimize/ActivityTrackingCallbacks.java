/*
 * Passes activity start and stop events to an AppStateMonitor; every other lifecycle event is
 * ignored.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Feeds started and stopped activities to the app state monitor.
 */
class ActivityTrackingCallbacks implements LifecycleListener {
    /**
     * The monitor that counts activities; it is shared with whoever built this listener.
     */
    final AppStateMonitor monitor;

    private ActivityTrackingCallbacks(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * The second argument is ignored.
     */
    ActivityTrackingCallbacks(AppStateMonitor monitor, Object marker) {
        this(monitor);
    }

    @Override
    public void activityCreated(Activity activity) {
    }

    @Override
    public void activityStarted(Activity activity) {
        // A started activity is added to the monitor's set of visible activities.
        monitor.trackActivity(activity);
    }

    @Override
    public void activityResumed(Activity activity) {
    }

    @Override
    public void activityPaused(Activity activity) {
    }

    @Override
    public void activityStopped(Activity activity) {
        // A stopped activity is removed again, so start and stop must come in pairs for the
        // monitor's count to balance.
        monitor.untrackActivity(activity);
    }

    @Override
    public void activitySaveInstanceState(Activity activity) {
    }

    @Override
    public void activityDestroyed(Activity activity) {
    }
}
