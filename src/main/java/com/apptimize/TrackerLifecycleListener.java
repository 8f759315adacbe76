/*
 * Only two of the seven callbacks act: a started activity goes to the monitor's trackActivity and
 * a stopped one to untrackActivity, so each activity is tracked from its start to its stop.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Feeds started and stopped activities to the foreground tracker.
 */
class TrackerLifecycleListener implements LifecycleListener {
    final ForegroundTracker monitor;

    private TrackerLifecycleListener(ForegroundTracker monitor) {
        this.monitor = monitor;
    }

    /**
     * The marker is ignored; this constructor only opens the private one to callers in the
     * package.
     */
    TrackerLifecycleListener(ForegroundTracker monitor, Object marker) {
        this(monitor);
    }

    @Override
    public void activityCreated(Activity activity) {
    }

    @Override
    public void activityStarted(Activity activity) {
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
        monitor.untrackActivity(activity);
    }

    @Override
    public void activitySaveInstanceState(Activity activity) {
    }

    @Override
    public void activityDestroyed(Activity activity) {
    }
}
