package com.apptimize;

/** Holds the opaque flag Counters tests (always 0). */
class CounterMode {
    static int value;
}
