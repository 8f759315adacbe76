package com.apptimize;

import android.view.View;

class ViewTrackerBinder implements ViewBinder {
    final ViewTracker outer;

    private ViewTrackerBinder(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void bindView(ValueHolder m, View v) {
        ViewTracker.onViewAttached(this.outer, m, v);
    }

    @Override
    public void unbindView(ValueHolder m) {
        ViewTracker.onViewDetached(this.outer, m);
    }

    ViewTrackerBinder(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }
}
