package com.apptimize;

/**
 * The preview session's view-tree and screenshot sender under the names {@link ActivityTracker} uses.
 */
class ActivityTracker2 extends ScreenshotManager {
    ActivityTracker2(ViewTracker tracker, EventManager link, TimerFactory timers, ActivityTaskRunner runner) {
        super(tracker, link, timers, runner);
    }

    void setEnvironmentId(String environmentId) {
        setTraceId(environmentId);
    }
}
