package com.apptimize;

public interface SessionHandler {
    BatchCursor      getPrimary();
    EventDatabaseWriter getSecondary();
    void             clear();
}
