package com.apptimize;

import android.view.View;

class ForwardingListener2 implements ViewBinder {
    final ViewTracker outer;

    private ForwardingListener2(ViewTracker outer) {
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

    ForwardingListener2(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }
}
