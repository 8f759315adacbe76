/*
 * Concrete builder of QueueFullRecord; self returns this so chained setters keep this type.
 */
package com.apptimize;

class QueueFullRecordBuilder extends QueueFullEventBuilder<QueueFullRecordBuilder> {
    QueueFullRecordBuilder(RecordType type) {
        super(type);
    }

    @Override
    protected QueueFullRecordBuilder self() {
        return this;
    }
}
