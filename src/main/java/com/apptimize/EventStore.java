package com.apptimize;

/** Gives the event database of one environment. */
interface EventStore {
    EventDatabaseHandle getDatabase();
}
