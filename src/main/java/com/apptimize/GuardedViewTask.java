package com.apptimize;

/**
 * A task posted to a view; it runs there under the runner's guard.
 */
class GuardedViewTask extends SdkTask {
    final ActivityTaskRunner runner;
    final SdkTask task;

    GuardedViewTask(ActivityTaskRunner runner, SdkTask task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        runner.runGuarded(task);
    }
}
