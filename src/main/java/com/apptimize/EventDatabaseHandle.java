/*
 * Access to the event database: a reader cursor, a writer, and clearing.
 */
package com.apptimize;

public interface EventDatabaseHandle {
    BatchCursor      openReader();
    EventDatabaseWriter openWriter();
    void             clear();
}
