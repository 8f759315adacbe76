/*
 * An EventRecord of type GAP holding a metadata value and an expected and an actual time, filled
 * by chained setters and turned into a GapEventFactory by build.
 */
package com.apptimize;

class GapEvent extends EventRecord<GapEvent, GapEventFactory> {
    long metadata;
    long expectedTime;
    long actualTime;

    GapEvent() {
        super(RecordType.GAP, null);
    }

    /**
     * Each setter returns this, so calls can be chained before build.
     */
    GapEvent setMetadata(long metadata) {
        this.metadata = metadata;
        return this;
    }

    GapEvent setExpectedTime(long expectedTime) {
        this.expectedTime = expectedTime;
        return this;
    }

    GapEvent setActualTime(long actualTime) {
        this.actualTime = actualTime;
        return this;
    }

    @Override
    protected GapEvent self() {
        return this;
    }

    @Override
    protected GapEventFactory build() {
        return new GapEventFactory(this);
    }
}
