package com.apptimize;

/**
 * The view node registry under the names {@link ActivityTracker} uses.
 */
class ChildFilter extends ViewTrackerRegistry {
    ChildFilter(ClassLoader classLoader, PropertyBindingRegistry listener, ActivityTaskRunner eventBus,
            ActionDispatcher config, TaskRunner logger) {
        super(classLoader, listener, eventBus, config, logger);
    }

    // Where the fragment callbacks are added.
    TrackerFactory getObservers() {
        return getTrackerFactory();
    }
}
