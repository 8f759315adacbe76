package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * After each layout pass of a tracked root view, schedules an update of the tracked roots.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker outer;

    LayoutListener(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void onGlobalLayout() {
        outer.scheduleUpdate();
    }
}
