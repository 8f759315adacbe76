package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * An owner's view was attached: tracks it as a root, applies the changes and shows its scope.
 */
class ViewAttachTask extends PendingEvent {
    final ViewTracker outer;
    final ValueHolder holder;
    final View view;

    ViewAttachTask(ViewTracker outer, ValueHolder holder, View view) {
        this.outer = outer;
        this.holder = holder;
        this.view = view;
    }

    @Override
    protected void onActivity(Activity activity) {
        outer.attachListeners(outer.getOrCreateViewTracker(activity, holder, view), view);
        outer.settings.bind(outer.getViewBindings(activity, holder));
    }
}
