package com.apptimize;

class StopTask extends SdkTask {
    final ForegroundTracker tracker;

    StopTask(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.finishStopping();
    }
}
