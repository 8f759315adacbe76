package com.apptimize;

/**
 * The last known checksum of a replicated object's state.
 */
class UidTracker {
    private final SessionTimer target;
    private long uid;

    UidTracker(SessionTimer target) {
        this.target = target;
    }

    synchronized void update() {
        uid = target.elapsedTime().get();
    }

    synchronized long getUid() {
        return uid;
    }
}
