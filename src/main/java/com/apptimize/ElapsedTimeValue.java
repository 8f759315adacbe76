package com.apptimize;

/** The checksum of a session tracker's values, which processes compare to stay in step. */
class ElapsedTimeValue implements ValueSupplier<Long> {
    final SessionTracker tracker;

    ElapsedTimeValue(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Long get() {
        return DataCodec.mapChecksum(tracker.store.readonlyView());
    }
}
