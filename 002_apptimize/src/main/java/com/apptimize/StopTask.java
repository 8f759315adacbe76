package com.apptimize;

class StopTask extends Task2 {
    final ForegroundTracker tracker;

    StopTask(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.dispatchForeground();
    }
}
