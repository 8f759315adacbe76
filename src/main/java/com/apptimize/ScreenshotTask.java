/*
 * Carries an activity and a captured bitmap until run, then hands both to the screenshot manager's
 * processScreenshot with a null third argument and true.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask extends SdkTask {
    final ScreenshotManager tracker;
    final Activity activity;
    final Bitmap shotBitmap;

    ScreenshotTask(ScreenshotManager tracker, Activity activity, Bitmap shotBitmap) {
        this.tracker = tracker;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        tracker.processScreenshot(activity, shotBitmap, null, true);
  }
}
