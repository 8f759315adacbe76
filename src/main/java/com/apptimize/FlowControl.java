package com.apptimize;

/**
 * Opaque flags read by callers' guards; they keep their default values.
 */
class FlowControl {
    static int state;
    static int mode;
}
