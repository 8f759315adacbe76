package com.apptimize;

/** A task waiting to run on the main thread; its poster waits on it until done. */
class PendingRun {
    final SdkTask task;
    boolean done;

    PendingRun(SdkTask task) {
        this.task = task;
    }
}
