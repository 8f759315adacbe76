package com.apptimize;

/**
 * The last known checksum of a replicated object's state.
 */
class UidTracker {
    private final ReplicatedObject target;
    private long uid;

    UidTracker(ReplicatedObject target) {
        this.target = target;
    }

    synchronized void update() {
        uid = target.stateChecksum().get();
    }

    synchronized long getUid() {
        return uid;
    }
}
