package com.apptimize;

/** What ProxyCallback hands each proxy object whose hooked method was called. */
interface ProxyRecorder {
    void record(Object proxy);
}
