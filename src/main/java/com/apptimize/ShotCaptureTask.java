/*
 * Task that builds a JSON result from a bitmap and view hierarchy, numbered as the next capture,
 * and sends it.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ShotCaptureTask extends SdkTask {
    ShotCaptureTask(ScreenshotManager outer, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.outer = outer;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // The count goes up only after a successful send, so a null result or a ScopeException
            // leaves it as is and the next attempt reuses the number; with a count of 4, each try
            // uses 5 until one succeeds.
            int nextCount = outer.captureCount + 1;
            JSONObject result = outer.buildHierarchyJson(shotBitmap, outer.config, nextCount, viewHierarchy);
            if(result != null) {
                outer.sendResult(result);
                outer.captureCount = nextCount;
                return;
            }
        } catch (ScopeException e) {
            // A ScopeException schedules a retry with a delay argument of 200, while a null result
            // schedules nothing.
            outer.retryScheduler.schedule(200L);
        }

    }

    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotManager outer;
}
