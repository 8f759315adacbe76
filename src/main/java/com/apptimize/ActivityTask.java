/*
 * Wraps a queued PendingEvent so that ActivityTaskRunner can run it through TaskExecutor against
 * the activity the event was polled for.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Runs one queued event for the activity it was queued for.
 */
class ActivityTask extends SdkTask {
    final ActivityTaskRunner runner;
    final PendingEvent event;
    final Activity activity;

    ActivityTask(ActivityTaskRunner runner, PendingEvent event, Activity activity) {
        this.runner = runner;
        this.event = event;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The trace opened here is closed in the finally block, so an event that throws still ends
        // its trace; each step checks TraceLogger.current again for null.
        if (TraceLogger.current != null) {
            TraceLogger.current.traceStart(event);
        }
        try {
            event.onActivity(activity);
        } finally {
            if (TraceLogger.current != null) {
                TraceLogger.current.endTrace();
            }
        }
    }
}
