package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask extends Task2 {
    final ActivityTracker2 tracker;
    final Activity activity;
    final Bitmap shotBitmap;

    ScreenshotTask(ActivityTracker2 tracker, Activity activity, Bitmap shotBitmap) {
        this.tracker = tracker;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        ActivityTracker2.captureScreenshot(tracker, activity, shotBitmap, null, true);
  }
}
