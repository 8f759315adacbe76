package com.apptimize;

/** Builder of the record written once when the event store reaches its cap; it carries the count of events then. */
abstract class QueueFullEventBuilder<T extends QueueFullEventBuilder<T>> extends EventRecord<T, QueueFullRecord> {
    private int eventCount;

    protected QueueFullEventBuilder(RecordType type) {
        super(type, null);
    }

    T setEventCount(int eventCount) {
        this.eventCount = eventCount;
        return self();
    }

    int getEventCount() {
        return this.eventCount;
    }

    @Override
    protected QueueFullRecord build() {
        return new QueueFullRecord(this);
    }
}
