package com.apptimize;

/** A task queued for the runner's worker thread. */
class TaskEntry {
    final ThreadRunner runner;
    final Task2 task;
    volatile boolean done;

    TaskEntry(ThreadRunner runner, Task2 task) {
        this.runner = runner;
        this.task = task;
    }
}
