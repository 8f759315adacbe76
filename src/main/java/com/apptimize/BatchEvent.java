/*
 * Fluent builder for a batch record. Each setter stores one of the server time and the first and
 * last sequence numbers, and returns this for chaining. build hands the builder to
 * BatchEventFactory, which copies all three fields. The record type is BATCH, and null is passed
 * to the base builder.
 */
package com.apptimize;

class BatchEvent extends EventRecord<BatchEvent, BatchEventFactory> {
    /**
     * The fields are package-private so that BatchEventFactory can read them.
     */
    long serverTime;
    long firstSequenceNumber;
    long lastSequenceNumber;

    BatchEvent() {
        super(RecordType.BATCH, null);
    }

    BatchEvent setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    BatchEvent setFirstSequenceNumber(long firstSequenceNumber) {
        this.firstSequenceNumber = firstSequenceNumber;
        return this;
    }

    BatchEvent setLastSequenceNumber(long lastSequenceNumber) {
        this.lastSequenceNumber = lastSequenceNumber;
        return this;
    }

    @Override
    protected BatchEvent self() {
        return this;
    }

    @Override
    protected BatchEventFactory build() {
        return new BatchEventFactory(this);
    }
}
