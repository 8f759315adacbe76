package com.apptimize;

/**
 * Posted by {@link SnapshotManager} when new results are ready; hands them to its observers through
 * {@link ResultsDispatcher}.
 */
class ResultsNotifier extends SdkTask {
    final SnapshotManager manager;
    final ResultsSnapshot newResults;

    ResultsNotifier(SnapshotManager manager, ResultsSnapshot newResults) {
        this.manager = manager;
        this.newResults = newResults;
    }

    @Override
    public void run() {
        TaskExecutor.execute(SnapshotManager.LOG_TAG, new ResultsDispatcher(this));
    }
}
