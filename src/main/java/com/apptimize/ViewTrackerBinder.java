/*
 * Forwards binding and unbinding of a holder's view to the ViewTracker's attachView and
 * detachView. It can only be built through the marker constructor, since the one-argument
 * constructor is private.
 */
package com.apptimize;

import android.view.View;

class ViewTrackerBinder implements ViewBinder {
    final ViewTracker outer;

    private ViewTrackerBinder(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void bindView(ValueHolder holder, View view) {
        this.outer.attachView(holder, view);
    }

    @Override
    public void unbindView(ValueHolder holder) {
        this.outer.detachView(holder);
    }

    ViewTrackerBinder(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }
}
