package com.apptimize;

/**
 * Runs once the snapshot manager has processed a refresh: applies the results, then the caller's task.
 */
class ExperimentsApplyTask extends SdkTask {
    final ExperimentEngine owner;
    final boolean shouldFlush;
    final ResultsSnapshot snapshot;
    final SdkTask task;

    ExperimentsApplyTask(ExperimentEngine owner, boolean shouldFlush, ResultsSnapshot snapshot, SdkTask task) {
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
