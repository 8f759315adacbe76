package com.apptimize;

/** A task waiting to run on the main thread; its poster waits on it until done. */
class PendingRun {
    final Task2 task;
    boolean done;

    PendingRun(Task2 task) {
        this.task = task;
    }
}
