/*
 * Turns activity callbacks into the visibility tracker's bookkeeping: a resumed activity leaves
 * the paused set and is tracked, a paused one joins that set, and a stopped one is dropped from
 * both. Stopping the last resumed activity asks the tracker to schedule the background, passing
 * whether a matching stack frame exists.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Feeds resumed, paused and stopped activities to the foreground tracker.
 */
class LifecycleAdapter implements LifecycleListener {
    final AppVisibilityTracker tracker;

    private LifecycleAdapter(AppVisibilityTracker tracker) {
        this.tracker = tracker;
    }

    LifecycleAdapter(AppVisibilityTracker tracker, Object marker) {
        this(tracker);
    }

    @Override
    public void activityCreated(Activity activity) {
    }

    @Override
    public void activityStarted(Activity activity) {
    }

    @Override
    public void activityResumed(Activity activity) {
        tracker.removePausedActivity(activity);
        tracker.trackActivity(activity);
    }

    @Override
    public void activityPaused(Activity activity) {
        tracker.addPausedActivity(activity);
    }

    @Override
    public void activityStopped(Activity activity) {
        boolean isEmpty;
        synchronized (tracker) {
            tracker.removePausedActivity(activity);
            // Only stopping an activity listed as resumed can schedule the background. The removal
            // and the emptiness check share the tracker's lock, and the scheduling runs outside
            // it.
            if (!tracker.resumedActivities.remove(activity)) {
                return;
            }
            isEmpty = tracker.resumedActivities.isEmpty();
        }
        if (isEmpty) {
            tracker.scheduleBackground(tracker.hasMatchingStackFrame());
        }
    }

    @Override
    public void activitySaveInstanceState(Activity activity) {
    }

    @Override
    public void activityDestroyed(Activity activity) {
    }
}
