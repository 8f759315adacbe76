package com.apptimize;

/**
 * Removes the given result from the tracker's listeners when run.
 */
class ResultRemover implements Task {
    final GuardedLifecycleListener listener;
    final AppVisibilityTracker tracker;

    ResultRemover(AppVisibilityTracker tracker, GuardedLifecycleListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void run() {
        tracker.listeners.remove(listener);
    }
}
