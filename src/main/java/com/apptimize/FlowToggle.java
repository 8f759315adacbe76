package com.apptimize;

class FlowToggle {
    // Opaque flag read by ConfigCache's guard.
    static boolean enabled;
}
