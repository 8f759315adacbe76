package com.apptimize;

class TraceRecord {

    String name;

    TraceEvent payload;

    long timestamp;

    /** The logger this record belongs to. */
    final TraceLogger owner;

    TraceRecord(TraceLogger owner) {
        this.owner = owner;
    }

}
