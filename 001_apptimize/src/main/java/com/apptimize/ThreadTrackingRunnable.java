package com.apptimize;

class ThreadTrackingRunnable extends Task2 {
    final ThreadTrackingDispatch dispatch;

    ThreadTrackingRunnable(ThreadTrackingDispatch dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void run() {
        synchronized (this) {
            final Thread oldThread = dispatch.scheduler.runningThread;
            dispatch.scheduler.runningThread = Thread.currentThread();
            try {
                if (TraceLogger.current != null) {
                    TraceLogger.current.traceStart(dispatch.runnable);
                }
                dispatch.runnable.run();
            }
            finally {
                if (TraceLogger.current != null) {
                    TraceLogger.current.endTrace();
                }
                dispatch.scheduler.runningThread = oldThread;
            }
        }
    }
}
