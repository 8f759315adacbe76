package com.apptimize;

class ScheduleCallback extends Task2 {
    final ForegroundTracker2 tracker;

    ScheduleCallback(ForegroundTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.onEnterForeground();
    }
}
