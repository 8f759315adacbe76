package com.apptimize;

public interface SessionHandler {
    BatchCursor      getPrimary();
    ApptimizeEventListener getSecondary();
    void             clear();
}
