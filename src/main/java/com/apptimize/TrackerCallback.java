package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * The fragment callbacks that the hooked framework reports (through the tracker factory's installer): a fragment
 * bound to an activity, added, changed, removed, or given its view, passed on to the view tracker.
 */
class TrackerCallback implements ViewListener {
    final ViewTracker outer;

    private TrackerCallback(ViewTracker outer) {
        this.outer = outer;
    }

    TrackerCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }

    @Override
    public void onActivityBound(Object views, Activity activity) {
        outer.recordVisibility(views, activity);
    }

    @Override
    public void onAdded(Object views) {
        outer.onObjectAttached(views);
    }

    @Override
    public void onChanged(Object views) {
        outer.onObjectAttached(views);
    }

    @Override
    public void onRemoved(Object views) {
        outer.onObjectDetached(views);
    }

    @Override
    public void onViewBound(Object views, View view) {
        outer.onObjectViewChanged(views, view, null);
    }
}
