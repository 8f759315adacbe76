package com.apptimize;

public interface SessionHandler {
    BatchCursor      getPrimary();
    SdkEventListener     getSecondary();
    void             clear();
}
