package com.apptimize;

import android.view.View;

class ForwardingListener2 implements ViewBinder {
    final ViewTracker outer;

    private ForwardingListener2(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void bindView(ValueHolder m, View v) {
        this.outer.onViewAttached(m, v);
    }

    @Override
    public void unbindView(ValueHolder m) {
        this.outer.onViewDetached(m);
    }

    ForwardingListener2(ViewTracker outer, ListenerArgs marker) {
        this(outer);
    }
}
