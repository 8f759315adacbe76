package com.apptimize;

/**
 * Posted by {@link SnapshotManager} when its snapshot changed, whether worked out here or received from another
 * process: tells the engine's listeners of the enrollments that changed between the old and the new snapshot.
 */
class SnapshotChangeNotifier extends SdkTask {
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
        CachedState.notifyChanges(last, current, new EnrollmentChangeForwarder(manager.getEventSender()));
    }
}
