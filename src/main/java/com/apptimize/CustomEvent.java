/*
 * Builder for a custom event record: it carries the event name and parameter map beside the type
 * and category the base class keeps, and build() hands itself to CustomEventFactory to make the
 * stored record.
 */
package com.apptimize;

import java.util.Map;

class CustomEvent extends EventRecord<CustomEvent, CustomEventFactory> {
    final String name;
    final Map<String, Object> parameters;

    CustomEvent(RecordType type, EventCategory category, String name, Map<String, Object> parameters) {
        super(type, category);
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    protected CustomEvent self() {
        return this;
    }

    @Override
    protected CustomEventFactory build() {
        return new CustomEventFactory(this);
    }
}
