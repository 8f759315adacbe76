package com.apptimize;

/** Marks the watchdog thread's constructors that its starters call; it carries nothing. */
final class SamplerMarker {
    private SamplerMarker() {
    }
}
