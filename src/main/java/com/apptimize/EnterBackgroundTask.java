/*
 * An SdkTask that, when run, tells the visibility tracker the app went to the background.
 */
package com.apptimize;

class EnterBackgroundTask extends SdkTask {
    final AppVisibilityTracker tracker;

    EnterBackgroundTask(AppVisibilityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.enterBackground();
    }
}
