package com.apptimize;

/**
 * Opaque flags read or flipped by callers' guards; nothing else depends on their values.
 */
class FlowState {
    static boolean enabled;
    static boolean toggled;
    static int flag;
}
