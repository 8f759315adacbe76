package com.apptimize;

import java.util.Map;

/**
 * Keeps the feature flag state that targeting sees: {@link SnapshotManager} tells it which metadata it processes
 * and in which context, then evaluates the metadata with the flags it holds.
 */
interface ContextTracker {
    void track(String trackingInfo, EvalContext ctx);

    Map<String, Boolean> getState();
}
