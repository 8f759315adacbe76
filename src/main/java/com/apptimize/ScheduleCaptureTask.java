/*
 * Task that, when run, hands a new ScheduledCaptureRunner built around itself to the activity task
 * runner, deferring that runner's work to the scheduler.
 */
package com.apptimize;

class ScheduleCaptureTask extends SdkTask {
    ScheduleCaptureTask(ScreenshotManager outer, ActivityTaskRunner scheduler) {
        this.outer = outer;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.scheduleTask(new ScheduledCaptureRunner(this));
    }

    final ActivityTaskRunner scheduler;
    final ScreenshotManager outer;
}
