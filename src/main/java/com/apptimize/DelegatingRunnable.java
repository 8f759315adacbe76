/*
 * Task whose run does no work itself; it passes its wrapped task to the scheduler's scheduleNow.
 */
package com.apptimize;

class DelegatingRunnable extends SdkTask {
    final ActivityTaskRunner scheduler;
    final SdkTask runnable;

    DelegatingRunnable(ActivityTaskRunner scheduler, SdkTask runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        scheduler.scheduleNow(runnable);
    }
}
