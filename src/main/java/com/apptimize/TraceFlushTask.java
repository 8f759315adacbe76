package com.apptimize;

/**
 * Flushes the trace file and lets the next write schedule a flush again.
 */
class TraceFlushTask implements Runnable {
    final TraceLogger logger;

    TraceFlushTask(TraceLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        if (logger.writer == null) {
            return;
        }
        synchronized (logger.writer) {
            try {
                logger.writer.flush();
            } catch (Exception e) {
                ApptimizeLog.logError(TraceLogger.logTag, e.toString(), e);
            }
            logger.flushScheduled = false;
        }
    }
}
