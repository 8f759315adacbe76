package com.apptimize;

class SchedulerStartTask extends SdkTask {
    final ScreenshotManager tracker;
    final ActivityTaskRunner scheduler;

    SchedulerStartTask(ScreenshotManager tracker, ActivityTaskRunner scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.dispatch(new ActivityHookAdapter(this));
    }
}
