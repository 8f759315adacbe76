/*
 * When run, wraps itself in a StopCallback and dispatches that through the scheduler, which gives
 * the callback this task's tracker and scheduler.
 */
package com.apptimize;

class StopCaptureTask extends SdkTask {
    final ScreenshotManager tracker;
    final ActivityTaskRunner scheduler;

    StopCaptureTask(ScreenshotManager tracker, ActivityTaskRunner scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.dispatch(new StopCallback(this));
    }
}
