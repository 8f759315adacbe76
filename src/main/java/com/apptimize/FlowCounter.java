/*
 * Two static int fields with no initializer, so both start at 0.
 */
package com.apptimize;

class FlowCounter {
    static int count;
    static int value;
}
