package com.apptimize;

/**
 * The owner-view registry under the names {@link ActivityTracker} uses.
 */
class ConfigObserver extends ListenerRegistry {
    ConfigObserver(ActivityTaskRunner executor, TaskRunner taskRunner) {
        super(executor, taskRunner);
    }

    void addListener(ViewBinder binder) {
        register(binder);
    }
}
