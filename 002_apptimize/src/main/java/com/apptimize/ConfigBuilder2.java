package com.apptimize;

/** Builder of the record written once when the event store reaches its cap; it carries the count of events then. */
abstract class ConfigBuilder2<T extends ConfigBuilder2<T>> extends EventRecord<T, ConfigRecord> {
    private int eventCount;

    protected ConfigBuilder2(Defaults type) {
        super(type, null);
    }

    T setEventCount(int eventCount) {
        this.eventCount = eventCount;
        return self();
    }

    int getVersion() {
        return this.eventCount;
    }

    @Override
    protected ConfigRecord build() {
        return new ConfigRecord(this);
    }
}
