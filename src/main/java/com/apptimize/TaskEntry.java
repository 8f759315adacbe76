package com.apptimize;

/** A task queued for the runner's worker thread. */
class TaskEntry {
    final ThreadRunner runner;
    final SdkTask task;
    volatile boolean done;

    TaskEntry(ThreadRunner runner, SdkTask task) {
        this.runner = runner;
        this.task = task;
    }
}
