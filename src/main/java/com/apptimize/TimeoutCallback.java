package com.apptimize;

/** Called when a wait has run out (SessionCallback switches its ViewEventDispatcher off). */
interface TimeoutCallback {
    void onTimeout();
}
