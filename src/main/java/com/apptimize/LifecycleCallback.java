package com.apptimize;

import android.app.Activity;

/**
 * Added while the hook engine is active: an activity that comes back to the front has its tracked views checked
 * again, since changes made while it was stopped reach no layout listener.
 */
class LifecycleCallback implements LifecycleListener {
    final ViewTracker outer;

    private LifecycleCallback(ViewTracker outer) {
        this.outer = outer;
    }

    LifecycleCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }

    @Override
    public void activityCreated(Activity activity) {
    }

    @Override
    public void activityStarted(Activity activity) {
        outer.scheduleUpdate();
    }

    @Override
    public void activityResumed(Activity activity) {
    }

    @Override
    public void activityPaused(Activity activity) {
    }

    @Override
    public void activityStopped(Activity activity) {
    }

    @Override
    public void activitySaveInstanceState(Activity activity) {
    }

    @Override
    public void activityDestroyed(Activity activity) {
    }
}
