package com.apptimize;

/**
 * Removes the given result from the tracker's listeners when run.
 */
class ResultRemover implements Task {
    final GuardedLifecycleListener result;
    final AppVisibilityTracker tracker;

    ResultRemover(AppVisibilityTracker tracker, GuardedLifecycleListener result) {
        this.tracker = tracker;
        this.result = result;
    }

    @Override
    public void run() {
        tracker.listeners.remove(result);
    }
}
