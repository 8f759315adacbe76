package com.apptimize;

/**
 * Runs on the runner's queue when the capture timer fired: captures the current activity.
 */
class ScheduledCaptureRunner extends SdkTask {
    final ScheduleCaptureTask owner;

    ScheduledCaptureRunner(ScheduleCaptureTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.outer.capture();
    }
}
