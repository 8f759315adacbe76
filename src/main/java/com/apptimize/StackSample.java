package com.apptimize;

/** The stacks captured by the watchdog: those of the threads it looks at, then those of all others. */
class StackSample {
    final String summary;
    final String trace;

    StackSample(String summary, String trace) {
        this.summary = summary;
        this.trace = trace;
    }
}
