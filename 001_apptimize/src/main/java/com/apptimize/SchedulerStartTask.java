package com.apptimize;

class SchedulerStartTask extends Task2 {
    final ActivityTracker2 tracker;
    final Scheduler scheduler;

    SchedulerStartTask(ActivityTracker2 tracker, Scheduler scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new StartCallback(this));
    }
}
