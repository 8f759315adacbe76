package com.apptimize;

/**
 * Opaque flag read by callers' loop guards; it keeps its default value.
 */
class LoopControl {
    static int breakEarly;
}
