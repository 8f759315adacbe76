/*
 * Runs the dispatched task while the outer runner's runningThread points at the current thread,
 * with an optional trace around the call.
 */
package com.apptimize;

class ThreadTrackingRunnable extends SdkTask {
    final SchedulerTask dispatch;

    ThreadTrackingRunnable(SchedulerTask dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void run() {
        // The lock is this wrapper instance, so it only serializes concurrent runs of the same
        // instance.
        synchronized (this) {
            // The previous thread is saved and restored in finally, so nested runs unwind
            // correctly and a task that throws still restores it.
            final Thread oldThread = dispatch.outer.runningThread;
            dispatch.outer.runningThread = Thread.currentThread();
            try {
                if (TraceLogger.current != null) {
                    TraceLogger.current.traceStart(dispatch.task);
                }
                dispatch.task.run();
            }
            finally {
                if (TraceLogger.current != null) {
                    TraceLogger.current.endTrace();
                }
                dispatch.outer.runningThread = oldThread;
            }
        }
    }
}
