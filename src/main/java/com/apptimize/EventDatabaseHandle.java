package com.apptimize;

public interface EventDatabaseHandle {
    BatchCursor      getPrimary();
    EventDatabaseWriter getSecondary();
    void             clear();
}
