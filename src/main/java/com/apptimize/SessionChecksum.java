package com.apptimize;

/** The checksum of a session tracker's values, which processes compare to stay in step. */
class SessionChecksum implements ValueSupplier<Long> {
    final SessionTracker tracker;

    SessionChecksum(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Long get() {
        return DataCodec.mapChecksum(tracker.store.readonlyView());
    }
}
