package com.apptimize;

/**
 * Posted by {@link SnapshotManager} when new results are ready; hands them to its observers through
 * {@link ResultsDispatcher}.
 */
class ResultsNotifier extends Task2 {
    final SnapshotManager manager;
    final ConfigSnapshot2 newResults;

    ResultsNotifier(SnapshotManager manager, ConfigSnapshot2 newResults) {
        this.manager = manager;
        this.newResults = newResults;
    }

    @Override
    public void run() {
        TaskExecutor.execute(SnapshotManager.LOG_TAG, new ResultsDispatcher(this));
    }
}
