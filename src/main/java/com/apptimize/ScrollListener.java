package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * After a scroll in a tracked root view, schedules an update of the tracked roots.
 */
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTracker outer;

    ScrollListener(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void onScrollChanged() {
        outer.scheduleUpdate();
    }
}
