package com.apptimize;

class SchedulerStopTask extends SdkTask {
    final ScreenshotManager tracker;
    final ActivityTaskRunner scheduler;

    SchedulerStopTask(ScreenshotManager tracker, ActivityTaskRunner scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.dispatch(new StopCallback(this));
    }
}
