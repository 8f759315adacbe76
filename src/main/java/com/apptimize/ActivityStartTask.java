/*
 * A task that, when run, passes the activity given at construction to the screenshot manager's
 * processActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartTask extends SdkTask {
    final ScreenshotManager tracker;
    final Activity activity;

    ActivityStartTask(ScreenshotManager tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        tracker.processActivity(activity);
    }
}
