/*
 * Pairs a timestamp with an int value; the static flags are distinct powers of two, so flagOne |
 * flagFour gives 5.
 */
package com.apptimize;

class Sample {
    static int flagNone  = 0;
    static int flagOne   = 1;
    static int flagTwo   = 2;
    static int flagFour  = 4;
    static int flagEight = 8;

    long timestamp;
    int value;
    Sample(long timestamp, int value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
