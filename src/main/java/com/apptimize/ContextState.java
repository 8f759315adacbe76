package com.apptimize;

import java.util.Map;

/**
 * The SDK context's store of its own diagnostic events and the queue of tasks posted under an event type.
 * Each event is written to the SDK log; a posted task runs on the SDK's worker thread.
 */
public class ContextState {
    static final String TAG = ContextState.class.getSimpleName();

    public void record(EventType type) {
        report(type, null);
    }

    public void report(EventType type, Object detail) {
        if (detail instanceof Throwable) {
            ApptimizeLog.logDebug(TAG, type.name(), (Throwable) detail);
        } else {
            ApptimizeLog.logDebug(TAG, detail == null ? type.name() : type.name() + " " + detail);
        }
    }

    public void logEvent(EventType type, Map<String, ?> properties) {
        report(type, properties);
    }

    public void post(EventType type, SdkTask task) {
        record(type);
        ThreadRunner.enqueue(task);
    }
}
