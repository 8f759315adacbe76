package com.apptimize;

/**
 * The owner-view registry under the names {@link ActivityTracker} uses.
 */
class ConfigObserver extends ListenerRegistry {
    ConfigObserver(ActivityTaskRunner executor, TaskRunner config) {
        super(executor, config);
    }

    void addListener(ViewBinder binder) {
        register(binder);
    }
}
