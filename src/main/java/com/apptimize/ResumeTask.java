package com.apptimize;

import android.app.Activity;

/**
 * On an activity's start: tracks its views, applies the changes and shows its scope.
 */
class ResumeTask extends PendingEvent {
    final ViewTracker outer;

    ResumeTask(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    protected void onActivity(Activity activity) {
        if (activity == null || !outer.isActivityTracked(activity)) {
            return;
        }
        outer.attachListeners(outer.getOrCreateTracker(activity), ViewUtils.rootViewOf(activity));
        outer.settings.bind(outer.getActivityBindings(activity));
    }
}
