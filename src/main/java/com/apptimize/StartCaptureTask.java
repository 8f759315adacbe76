/*
 * When run, wraps itself in an ActivityHookAdapter and dispatches that through the scheduler,
 * which gives the adapter this task's tracker and scheduler.
 */
package com.apptimize;

class StartCaptureTask extends SdkTask {
    final ScreenshotManager tracker;
    final ActivityTaskRunner scheduler;

    StartCaptureTask(ScreenshotManager tracker, ActivityTaskRunner scheduler) {
        this.tracker = tracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.dispatch(new ActivityHookAdapter(this));
    }
}
