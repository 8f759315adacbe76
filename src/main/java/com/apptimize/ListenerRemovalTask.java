package com.apptimize;

/**
 * Removes the given result from the tracker's listeners when run.
 */
class ListenerRemovalTask implements Task {
    final GuardedLifecycleListener listener;
    final AppVisibilityTracker tracker;

    ListenerRemovalTask(AppVisibilityTracker tracker, GuardedLifecycleListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void run() {
        tracker.listeners.remove(listener);
    }
}
