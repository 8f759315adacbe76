package com.apptimize;

/**
 * Build switch of the apply task, 0 in this build.
 */
class FlowGuard {
    static int state;
}
