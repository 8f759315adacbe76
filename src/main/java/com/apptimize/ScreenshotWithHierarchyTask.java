/*
 * Task that passes an activity's captured bitmap together with its view hierarchy JSON to
 * processScreenshot with the last argument false, unlike ScreenshotRunnable, which passes a null
 * hierarchy and true.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotWithHierarchyTask extends SdkTask {
    ScreenshotWithHierarchyTask(ScreenshotManager outer, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.outer = outer;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        outer.processScreenshot(activity, shotBitmap, viewHierarchy, false);
    }

    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotManager outer;
}
