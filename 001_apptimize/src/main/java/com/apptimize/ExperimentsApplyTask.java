package com.apptimize;

/**
 * Runs once the snapshot manager has processed a refresh: applies the results, then the caller's task.
 */
class ExperimentsApplyTask extends Task2 {
    final ExperimentManager3 owner;
    final boolean shouldFlush;
    final ConfigSnapshot2 snapshot;
    final Task2 task;

    ExperimentsApplyTask(ExperimentManager3 owner, boolean shouldFlush, ConfigSnapshot2 snapshot, Task2 task) {
        this.owner = owner;
        this.shouldFlush = shouldFlush;
        this.snapshot = snapshot;
        this.task = task;
    }

    @Override
    public void run() {
        owner.applyExperiments(shouldFlush, snapshot);
        if (task != null) {
            task.run();
        }
    }
}
