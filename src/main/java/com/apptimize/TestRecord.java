package com.apptimize;

// A test the user is in, as the event log records it: the variant's ids and the enrollment cycle (-1 if unknown).
class TestRecord {
    final long id;
    final long variantId;
    final long cycle;

    TestRecord(long id, long variantId, long cycle) {
        this.id = id;
        this.variantId = variantId;
        this.cycle = cycle;
    }
}
