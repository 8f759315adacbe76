package com.apptimize;

/**
 * The trace state of one thread: its open entries up to the logger's maximum depth.
 */
class ThreadState {
    final TraceLogger owner;
    final long threadId;
    final String threadName;
    int depth;
    int suppressCount;
    final TraceRecord[] entries = new TraceRecord[TraceLogger.maxDepth];

    ThreadState(TraceLogger owner, long threadId, String threadName) {
        this.owner = owner;
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
