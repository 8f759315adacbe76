package com.apptimize;

import java.util.HashMap;

/**
 * The trace state of each thread, by thread id.
 */
class ThreadStateMap extends HashMap<Long, ThreadState> {
    final TraceLogger owner;

    ThreadStateMap(TraceLogger owner) {
        this.owner = owner;
    }
}
