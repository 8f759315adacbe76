/*
 * Task that hands the stored activity to the screenshot manager's processActivity when it runs, so
 * that work can be queued and done later.
 */
package com.apptimize;

import android.app.Activity;

class ActivityScreenshotTask extends SdkTask {
    ActivityScreenshotTask(ScreenshotManager outer, Activity activity) {
        this.outer = outer;
        this.activity = activity;
    }

    @Override
    public void run() {
        outer.processActivity(activity);
    }

    final Activity activity;
    final ScreenshotManager outer;
}
