package com.apptimize;

import android.app.Activity;

/**
 * Feeds the view tracker the activity in front: a resumed activity becomes the current one and gets its views
 * tracked and changed; a paused one hides its scope and stops being current.
 */
class LifecycleObserver implements LifecycleListener {
    final ViewTracker outer;

    private LifecycleObserver(ViewTracker outer) {
        this.outer = outer;
    }

    LifecycleObserver(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }

    @Override
    public void activityCreated(Activity activity) {
    }

    @Override
    public void activityStarted(Activity activity) {
    }

    @Override
    public void activityResumed(Activity activity) {
        outer.resumeActivity(activity);
    }

    @Override
    public void activityPaused(Activity activity) {
        outer.removeBindings(activity);
        outer.pauseActivity(activity);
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
