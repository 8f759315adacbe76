package com.apptimize;

/**
 * A task posted to a view; it runs there under the runner's guard.
 */
class TrackerArgs extends Task2 {
    final ActivityTaskRunner runner;
    final Task2 task;

    TrackerArgs(ActivityTaskRunner runner, Task2 task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        runner.runGuarded(task);
    }
}
