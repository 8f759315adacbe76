package com.apptimize;

class EventRecord {

    String name;

    TraceEvent payload;

    long timestamp;

    /** The logger this record belongs to. */
    final TraceLogger owner;

    EventRecord(TraceLogger backend) {
        this.owner = backend;
    }

}
