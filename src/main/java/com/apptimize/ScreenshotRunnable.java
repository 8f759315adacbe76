/*
 * Task that passes a captured bitmap for an activity to processScreenshot with no view hierarchy
 * and the last flag set to true, whereas the hierarchy variant passes false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotRunnable extends SdkTask {
    ScreenshotRunnable(ScreenshotManager outer, Activity activity, Bitmap shotBitmap) {
        this.outer = outer;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        outer.processScreenshot(activity, shotBitmap, null, true);
    }

    final Activity activity;
    final Bitmap shotBitmap;
    final ScreenshotManager outer;
}
