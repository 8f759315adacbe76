package com.apptimize;

/**
 * The view node registry under the names {@link ActivityTracker} uses.
 */
class ChildFilter extends ViewTrackerRegistry {
    ChildFilter(ClassLoader classLoader, PropertyBindingRegistry bindingRegistry, ActivityTaskRunner activityRunner,
            ActionDispatcher dispatcher, TaskRunner taskRunner) {
        super(classLoader, bindingRegistry, activityRunner, dispatcher, taskRunner);
    }

    // Where the fragment callbacks are added.
    TrackerFactory getObservers() {
        return getTrackerFactory();
    }
}
