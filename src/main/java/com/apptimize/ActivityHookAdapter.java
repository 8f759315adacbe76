/*
 * Activity event that, when run, tells the given task's tracker to start capturing that activity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityHookAdapter extends PendingEvent {
    final StartCaptureTask hook;

    ActivityHookAdapter(StartCaptureTask hook) {
        this.hook = hook;
    }

    @Override
    public void onActivity(Activity activity) {
        hook.tracker.startCapture(activity);
    }
}
