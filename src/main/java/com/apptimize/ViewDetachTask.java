package com.apptimize;

import android.app.Activity;

/**
 * An owner's view was detached: its root tracker is dropped.
 */
class ViewDetachTask extends PendingEvent {
    final ViewTracker outer;
    final ValueHolder holder;

    ViewDetachTask(ViewTracker outer, ValueHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    protected void onActivity(Activity activity) {
        outer.viewTrackers.remove(holder);
    }
}
