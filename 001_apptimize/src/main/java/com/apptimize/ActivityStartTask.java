package com.apptimize;

import android.app.Activity;

class ActivityStartTask extends Task2 {
    final ActivityTracker2 tracker;
    final Activity activity;

    ActivityStartTask(ActivityTracker2 tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        tracker.onActivityStarted(activity);
    }
}
