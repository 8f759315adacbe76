package com.apptimize;

/**
 * Posted by {@link SnapshotManager} when its snapshot changed, whether worked out here or received from another
 * process: hands the old and new snapshot to the engine, which tells the listeners of the enrollments that changed.
 */
class SnapshotChangeNotifier extends Task2 {
    final SnapshotManager manager;
    final CachedState last;
    final CachedState current;
    final ChangeReason reason;

    SnapshotChangeNotifier(SnapshotManager manager, CachedState last, CachedState current, ChangeReason reason) {
        this.manager = manager;
        this.last = last;
        this.current = current;
        this.reason = reason;
    }

    @Override
    public void run() {
        manager.eventSender.migrateState(last, current);
    }
}
