package com.apptimize;

import android.app.Activity;

/**
 * Ends the preview screenshots, in the context of the current activity.
 */
class StopCallback extends PendingEvent {
    final StopCaptureTask owner;

    StopCallback(StopCaptureTask owner) {
        this.owner = owner;
    }

    @Override
    protected void onActivity(Activity activity) {
        owner.tracker.stopCapture();
    }
}
