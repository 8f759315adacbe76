package com.apptimize;

import android.app.Activity;

class ActivityScreenshotTask extends Task2 {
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
