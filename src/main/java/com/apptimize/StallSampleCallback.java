package com.apptimize;

/** Names the threads whose stacks the watchdog looks at on a stall: the main thread, as on each sampling step. */
class StallSampleCallback extends IntervalSampleCallback {
    StallSampleCallback(PollingThread thread) {
        super(thread);
    }
}
