package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host of trackers that keeps cleanup callbacks. Hosts hang below an owner; the top host is its own owner and
 * keeps the callbacks that a {@link PendingCallbacksRunner} posted by any host below runs.
 */
class TrackerHost {
    final TrackerHost owner;
    final List<CleanupTask> cleanupTasks = new CopyOnWriteArrayList<>();

    TrackerHost(TrackerHost owner) {
        this.owner = owner == null ? this : owner.owner;
    }

    void addCleanupTask(CleanupTask task) {
        owner.cleanupTasks.add(task);
    }
}
