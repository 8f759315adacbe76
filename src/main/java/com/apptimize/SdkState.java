package com.apptimize;

class SdkState {
    // Opaque flag read by the timers' guards.
    static int instanceCount;
}
