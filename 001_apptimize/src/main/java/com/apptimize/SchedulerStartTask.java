package com.apptimize;

class SchedulerStartTask extends Task2 {
    final ActivityTracker2 tracker;
    final ActivityTaskRunner scheduler;

    SchedulerStartTask(ActivityTracker2 tracker, ActivityTaskRunner scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new StartCallback(this));
    }
}
