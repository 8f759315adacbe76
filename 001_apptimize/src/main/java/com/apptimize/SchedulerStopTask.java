package com.apptimize;

class SchedulerStopTask extends Task2 {
    final ActivityTracker2 tracker;
    final ActivityTaskRunner scheduler;

    SchedulerStopTask(ActivityTracker2 tracker, ActivityTaskRunner scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new StopCallback(this));
    }
}
