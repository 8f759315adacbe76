package com.apptimize;

class ScheduleCallback extends SdkTask {
    final AppVisibilityTracker tracker;

    ScheduleCallback(AppVisibilityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onEnterForeground();
    }
}
