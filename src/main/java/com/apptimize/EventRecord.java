/*
 * Base for events that are filled in through chained setters before being turned into stored
 * records. Wall-clock and elapsed times are captured when the object is created and can be
 * overridden. build in the subclass produces the record.
 */
package com.apptimize;

import android.os.SystemClock;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;

/**
 * An event on its way into the pipeline: the pipeline stamps it (session id, sequence number, time)
 * and turns it into the stored record {@code R}. Setters of the subclasses return {@code B} so they chain.
 */
abstract class EventRecord<B extends EventRecord<B, R>, R extends StoredEvent> {
    private final RecordType type;
    private final EventCategory category;
    /**
     * Wall-clock time, taken when the record object is constructed.
     */
    long timestamp = System.currentTimeMillis();
    /**
     * Monotonic time since boot, which unlike the wall clock is not shifted by clock changes.
     */
    long elapsedTime = SystemClock.elapsedRealtime();
    /**
     * This field, sequenceNumber and sessionId stay 0 or null until their setters run.
     */
    long assignedTime;
    long sequenceNumber;
    String sessionId;
    /**
     * Defaults to an immutable empty map; setProperties stores the given map reference as is.
     */
    private Map<String, Object> properties = Collections.emptyMap();

    protected EventRecord(RecordType type, EventCategory category) {
        this.type = type;
        this.category = category;
    }

    /**
     * Each subclass returns itself here so setters can return the subclass type and keep chaining.
     */
    protected abstract B self();

    protected abstract R build();

    /**
     * Declared to throw JSONException, but here it only calls build, which itself declares no
     * checked exception.
     */
    R toConfig() throws JSONException {
        return build();
    }

    RecordType getType() {
        return this.type;
    }

    EventCategory getCategory() {
        return this.category;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    long getElapsedTime() {
        return this.elapsedTime;
    }

    Map<String, Object> getProperties() {
        return this.properties;
    }

    B setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    B setEventTime(long eventTime) {
        this.timestamp = eventTime;
        return self();
    }

    B setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        return self();
    }

    B setAssignedTime(long assignedTime) {
        this.assignedTime = assignedTime;
        return self();
    }

    B setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return self();
    }

    B setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return self();
    }
}
