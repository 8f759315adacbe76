/*
 * Activity event that passes the activity it is run with to the ScreenshotManager for processing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityListenerAdapter extends PendingEvent {
    final ScreenshotManager listener;

    ActivityListenerAdapter(ScreenshotManager listener) {
        this.listener = listener;
    }

    @Override
    public void onActivity(Activity foreground) {
        listener.processActivity(foreground);
    }
}
